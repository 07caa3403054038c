/*
 * Stored tag record identified by tagId, holding hashtag fields or place fields depending on the
 * tag type.
 */
package services.model.output;

public class TagInfoDocument extends BaseDocument {

    public String tagId;
    public Integer tagType;

    public String hashtagName;
    public Integer hashtagMediaCount;

    public String placeSlug;
    public String placeTitle;
    public String placeName;

    /* (non-Javadoc)
     * @see services.model.output.BaseDocument#getId()
     */
    @Override
    public String getId() {
        return tagId;
    }

    public boolean isHashtag() {
        // tagType is unboxed here and must be non-null. Type 1 is a hashtag, 2 is a location, and
        // any other value is neither.
        return tagType == 1;
    }

    public boolean isLocation() {
        return tagType == 2;
    }
}
