/*
 * Request input carrying only a jobId string in addition to BaseInput.
 */
package services.model.input;

public class JobInfoServiceInput extends BaseInput {
    public String jobId;
}
