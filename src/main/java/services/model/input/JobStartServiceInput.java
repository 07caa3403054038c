/*
 * Request input for starting a job: a name, a mail count, a list of positioned tag entries and a
 * list of filters. Three helpers walk the tag list, counting hashtag entries, summing their media
 * counts, or counting place entries. A null tag list counts as empty.
 */
package services.model.input;

import java.util.List;

import services.model.pojo.FilterData;
import services.model.pojo.container.PositionedContainer;

public class JobStartServiceInput extends BaseInput {
    public String jobName;
    public Integer mailCount;
    public List<PositionedContainer> tag;
    public List<FilterData> filters;

    /**
     * @return Just search for hashtags
     */
    public int findHashtagCount() {
        int l_Count = 0;

        if (tag != null) {
            for (PositionedContainer l_Temp : tag)
                if (l_Temp.isTag())
                    l_Count++;
        }

        return l_Count;
    }

    /**
     * @return Just search for hashtags, but count also associated media
     */
    public long findHashtagMediaCount() {
        // Kept as a long so large totals don't wrap, for example two media counts of 2,000,000,000
        // sum to 4,000,000,000, past the int range.
        long l_Count = 0;

        if (tag != null) {
            // Each hashtag entry needs a non-null media_count, because the Integer is unboxed when
            // it is added.
            for (PositionedContainer l_Temp : tag)
                if (l_Temp.isTag())
                    l_Count += l_Temp.hashtag.media_count;
        }

        return l_Count;
    }

    /**
     * @return Just search for locations
     */
    public int findPlaceCount() {
        int l_Count = 0;

        if (tag != null) {
            // An entry holding both a hashtag and a place is counted here and also by the hashtag
            // counters.
            for (PositionedContainer l_Temp : tag)
                if (l_Temp.isLocation())
                    l_Count++;
        }

        return l_Count;
    }
}
