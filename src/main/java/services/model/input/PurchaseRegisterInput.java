/*
 * Request input carrying a purchase sku and its token string.
 */
package services.model.input;

public class PurchaseRegisterInput extends BaseInput {

    public String sku;
    public String token;

}
