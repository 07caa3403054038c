/*
 * Business profile record with categories, contact, address, user and follower and following
 * figures. getId returns pk, so pk must be set for the record to be identified.
 */
package services.model.output;

import java.util.Date;
import java.util.List;

public class FalconBusinessInfoDocument extends BaseDocument {

    public List<String> category;
    /* Contact */
    public String email;
    public String phoneNumber;
    /* Full Name */
    public String fullname;
    /* Address */
    public String city_name;
    public String country_code;
    public String region_name;
    public String street_address;
    public String zip_code;
    /* Extras */
    public String pk;
    /**
     * Profile update time, kept separately from the inherited createdAt and updatedAt timestamps.
     */
    public Date profileUpdateTime;

    /* User */
    public String username;

    /* Extras */
    public String externalUrl;
    public Integer followerCount;
    public Integer followingCount;
    public Integer mediaCoun;

    @Override
    public String getId() {
        return pk;
    }
}
