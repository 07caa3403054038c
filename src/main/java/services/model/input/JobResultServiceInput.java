/*
 * Request input carrying a jobId and a resultType string over BaseInput.
 */
package services.model.input;

public class JobResultServiceInput extends BaseInput {
    public String jobId;
    public String resultType;
}
