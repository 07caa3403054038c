/*
 * Container response whose data payload is a PurchasesContainer of purchase items.
 */
package services.model.output.containers;

import services.model.pojo.container.PurchasesContainer;

public class PurchaseInfoContainerOutput extends BaseContainerOutput<PurchasesContainer> {
}
