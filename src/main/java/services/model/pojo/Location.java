/*
 * Location details with coordinates. Its pk is the key PositionedContainer uses to compare and
 * hash place entries.
 */
package services.model.pojo;

public class Location {

    public String name;
    public String short_name;

    public String address;
    public String city;
    public String external_source;
    public String facebook_places_id;
    public Double lat;
    public Double lng;
    public String pk;

}
