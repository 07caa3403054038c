/*
 * Place with title, subtitle, slug and a nested Location that may be null.
 */
package services.model.pojo;

public class Place {

    public Location location;
    public String title;
    public String subtitle;
    public String slug;

}
