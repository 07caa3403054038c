/*
 * Empty result type that serves as the payload of DummyContainerOutput.
 */
package services.model.output;

public class DummyResult {
}
