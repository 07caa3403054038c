/*
 * Unit checks of JobStartServiceInput's counters, GeneralUtil.timezoneOffset and
 * HomePageMainFragment.validateFilterFollowerDistance, run under Robolectric without building a
 * screen.
 */
package com.seldafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldafen.fragments.homepage.HomePageMainFragment;
import com.seldafen.util.GeneralUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.TimeZone;

import services.model.input.JobStartServiceInput;
import services.model.pojo.FilterData;
import services.model.pojo.Place;
import services.model.pojo.container.PositionedContainer;

/**
 * The rules that starting a job rests on: what the targets count, the follower gap and the zone
 * offset.
 */
@RunWith(RobolectricTestRunner.class)
public class JobRulesTest {

    @Test
    public void targetsCountHashtagsTheirMediaAndPlaces() {
        JobStartServiceInput input = new JobStartServiceInput();
        // With no tags set the count is 0 rather than a failure.
        assertEquals(0, input.findHashtagCount());
        PositionedContainer place = new PositionedContainer();
        place.place = new Place();
        PositionedContainer both = HomePageTest.hashtag("b", 5);
        both.place = new Place();
        input.tag = Arrays.asList(HomePageTest.hashtag("a", 10), place, both);
        // A target with both a hashtag and a place counts in both tallies: a and b give 2
        // hashtags, the plain place and b give 2 places, and the media is 10 + 5 = 15.
        assertEquals(2, input.findHashtagCount());
        assertEquals(2, input.findPlaceCount());
        assertEquals(15, input.findHashtagMediaCount());
        input.tag = Arrays.asList(HomePageTest.hashtag("love", 2100000000), HomePageTest.hashtag("instagood", 1500000000));
        // 2100000000 + 1500000000 = 3600000000, which is above int's 2147483647, so the media sum
        // must be a long to come out right.
        assertEquals(3600000000L, input.findHashtagMediaCount());
    }

    @Test
    public void timezoneOffsetIsTheZonesCurrentOne() {
        TimeZone zone = TimeZone.getDefault();
        // Singapore has no daylight saving, so its offset is 8 hours, 28800 seconds, on any date;
        // the result is in seconds.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Singapore"));
        try {
            assertEquals(8 * 3600, GeneralUtil.timezoneOffset());
        } finally {
            // Restoring the saved default zone keeps later tests from running in Singapore time.
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void followerGapMustBeAtLeast300WhenBothBoundsAreSet() {
        HomePageMainFragment fragment = new HomePageMainFragment();
        JobStartServiceInput input = new JobStartServiceInput();
        // With no filters at all the rule passes.
        assertTrue(fragment.validateFilterFollowerDistance(input, "min_follow", "max_follow"));
        input.filters = new ArrayList<>(Arrays.asList(new FilterData("min_follow", "100"), new FilterData("max_follow", "350")));
        // 100 to 350 is a gap of 250, under 300, so it fails; keys other than the ones set pass
        // because those bounds are absent.
        assertFalse(fragment.validateFilterFollowerDistance(input, "min_follow", "max_follow"));
        assertTrue(fragment.validateFilterFollowerDistance(input, "min_following", "max_following"));
        input.filters.set(1, new FilterData("max_follow", "400"));
        // 100 to 400 is exactly 300 and passes, so the bound is inclusive.
        assertTrue(fragment.validateFilterFollowerDistance(input, "min_follow", "max_follow"));
        input.filters.remove(0);
        // With only max_follow left, one bound is missing and the rule passes.
        assertTrue(fragment.validateFilterFollowerDistance(input, "min_follow", "max_follow"));
    }
}
