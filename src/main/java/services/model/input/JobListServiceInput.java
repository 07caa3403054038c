/*
 * Request input that adds no fields or behaviour to BaseInput.
 */
package services.model.input;

public class JobListServiceInput extends BaseInput {
}
