/*
 * Container response whose data payload is an empty DummyResult.
 */
package services.model.output.containers;

import services.model.output.DummyResult;

public class DummyContainerOutput extends BaseContainerOutput<DummyResult> {
}
