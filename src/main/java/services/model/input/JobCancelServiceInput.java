/*
 * Request input carrying a single jobId string on top of BaseInput.
 */
package services.model.input;

public class JobCancelServiceInput extends BaseInput {
    public String jobId;
}
