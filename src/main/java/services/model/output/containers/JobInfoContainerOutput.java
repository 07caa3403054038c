/*
 * Container response whose data payload is a single JobInfoDocument.
 */
package services.model.output.containers;

import services.model.output.JobInfoDocument;

public class JobInfoContainerOutput extends BaseContainerOutput<JobInfoDocument> {
}
