/*
 * Filter name and value pair. The empty constructor lets the fields be filled afterwards, as
 * JobInfoDocument.getFilters does.
 */
package services.model.pojo;

public class FilterData {

    public String filterName;
    public String filterValue;

    public FilterData() {
    }

    public FilterData(String p_FilterName, String p_FilterValue) {
        filterName = p_FilterName;
        filterValue = p_FilterValue;
    }
}
