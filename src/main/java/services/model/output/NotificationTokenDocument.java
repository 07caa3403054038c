/*
 * Stored notification token record, keyed by deviceId, with an OS type, the token and an invalid
 * flag.
 */
package services.model.output;

public class NotificationTokenDocument extends BaseDocument {

    /* Parameters */
    public String deviceId;
    public String osType;
    public String token;
    public Boolean invalid;

    /* (non-Javadoc)
     * @see services.model.output.BaseDocument#getId()
     */
    @Override
    public String getId() {
        return deviceId;
    }
}
