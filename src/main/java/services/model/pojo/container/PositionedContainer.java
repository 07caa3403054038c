/*
 * Tag search entry holding either a hashtag or a place, plus a position and a type string.
 * Identity comes from the hashtag id or the place location pk, and both equals and hashCode use
 * these, so entries can be deduplicated in sets and maps. The @JsonIgnore helpers report which
 * kind of entry this is without adding properties to the serialised output.
 */
package services.model.pojo.container;

import com.fasterxml.jackson.annotation.JsonIgnore;

import services.model.pojo.HashTag;
import services.model.pojo.Place;

public class PositionedContainer {

    /* Hashtag Data */
    public HashTag hashtag;
    /* Location Data */
    public Place place;

    public Integer position;

    public String type;


    @Override
    public boolean equals(Object p_Obj) {
        // Entries are equal when they are the same entry, their hashtags share an id or their
        // place locations share a pk; position and type are ignored.
        if (p_Obj == this)
            return true;
        if (p_Obj instanceof PositionedContainer) {
            // A set hashtag must have a non-null id, because its equals is called directly.
            if (hashtag != null && ((PositionedContainer) p_Obj).hashtag != null && hashtag.id.equals(((PositionedContainer) p_Obj).hashtag.id))
                return true;

            if (place != null && ((PositionedContainer) p_Obj).place != null && place.location != null && ((PositionedContainer) p_Obj).place.location != null
                    && place.location.pk.equals(((PositionedContainer) p_Obj).place.location.pk))
                return true;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Chooses the hash from the hashtag id first, then the location pk, then the place title
        // when there is no location, and falls back to identity hashing when neither hashtag nor
        // place is set.
        if (hashtag != null)
            return hashtag.id.hashCode();

        if (place != null) {
            if (place.location != null)
                return place.location.pk.hashCode();
            else
                return place.title.hashCode();
        }

        return super.hashCode();
    }

    @JsonIgnore
    public boolean isTag() {
        return hashtag != null;
    }
    @JsonIgnore
    public boolean isLocation() {
        return place != null;
    }
}
