/*
 * Hashtag record: its id drives PositionedContainer equality, and media_count feeds media totals.
 */
package services.model.pojo;

public class HashTag {

    public String name;
    public String id;
    public Integer media_count;

    public String search_result_subtitle;

}
