/*
 * One purchasable item: sku, discounted and undiscounted price strings, and credits granted.
 */
package services.model.pojo;

public class PurchasesData {
    public String priceNoDiscount;
    public String sku;
    public String price;
    public Integer credit;
}
