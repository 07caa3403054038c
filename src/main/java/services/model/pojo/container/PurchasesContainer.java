/*
 * Purchase list wrapper whose list starts empty rather than null.
 */
package services.model.pojo.container;

import java.util.ArrayList;
import java.util.List;

import services.model.pojo.PurchasesData;

public class PurchasesContainer {
    public List<PurchasesData> purchases = new ArrayList<>();

}
