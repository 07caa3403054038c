/*
 * Names the job filters: each constant pairs the key sent in a FilterData with a string resource
 * explaining it, and fromValue maps a key back to its constant.
 */
package com.seldafen.enums;

import androidx.annotation.StringRes;

import com.seldafen.App;
import com.seldafen.R;

public enum FilterDataEnum {
    MIN_FOLLOW("min_follow",R.string.follow_limit_min),
    MAX_FOLLOW("max_follow",R.string.follow_limit_max),
    MIN_FOLLOWING("min_following",R.string.following_limit_min),
    MAX_FOLLOWING("max_following",R.string.following_limit_max),
    PROFILE_PIC("profile_pick",R.string.profile_pick_filter),
    NSFW("nsfw",R.string.nsfw_filter);

    private String filterName;
    @StringRes
    private int stringRes;

    FilterDataEnum(String filterName, @StringRes int stringRes) {
        this.filterName=filterName;
        this.stringRes = stringRes;
    }

    public static FilterDataEnum fromValue(String name) {
        for (FilterDataEnum myEnum : FilterDataEnum.values()) {
            if (myEnum.getName().equals(name)) {
                return myEnum;
            }
        }
        // Keys are compared exactly, so "profile_pick" gives PROFILE_PIC while an unknown or
        // differently cased key gives null.
        return null;
    }

    public String getName() {
        return filterName;
    }

    public boolean hasValue(){
        // The four follower limits carry a number; PROFILE_PIC and NSFW are plain on/off flags.
        return this != PROFILE_PIC && this != NSFW;
    }

    @Override
    public String toString() {
        return filterName;
    }

    public String getFilterExplanation(){
        return App.getInstance().getString(stringRes);
    }
}
