/*
 * Request input holding a search query string and a nullable stacked flag.
 */
package services.model.input;

public class FalconTagSearchServiceInput extends BaseInput {

    public String query;
    public Boolean stacked;

}
