/*
 * Job record extended with the list of TagInfoDocument entries attached to it.
 */
package services.model.output;

import java.util.List;

public class JobInfoWithTagsDocument extends JobInfoDocument {

    public List<TagInfoDocument> tags;

}
