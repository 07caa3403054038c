/*
 * Credits record for one user, holding available, pledged and used credit counts. Its id is the
 * user's uid.
 */
package services.model.output;

public class CreditsDocument extends BaseDocument {

    /* Credits */
    public Integer availableCredits;
    public Integer pledgedCredits;
    public Integer usedCredits;
    /* User */
    public String uid;

    /* (non-Javadoc)
     * @see services.model.output.BaseDocument#getId()
     */
    @Override
    public String getId() {
        return uid;
    }
}
