/*
 * Container response whose data payload is a list of job records with tags.
 */
package services.model.output.containers;

import java.util.List;

import services.model.output.JobInfoWithTagsDocument;

public class JobListContainerOutput extends BaseContainerOutput<List<JobInfoWithTagsDocument>> {
}
