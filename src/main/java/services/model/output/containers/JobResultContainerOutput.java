/*
 * Container response whose data payload is a single JobResultOutput.
 */
package services.model.output.containers;

import services.model.output.JobResultOutput;

public class JobResultContainerOutput extends BaseContainerOutput<JobResultOutput> {
}
