/*
 * Lists the message dialogs the activity can raise, each with an integer code that is also its
 * position in the messages array. fromValue turns a code back into a constant and getMessage
 * returns its text.
 */
package com.seldafen.enums;

import com.seldafen.App;
import com.seldafen.R;

public enum DialogType {

    GENERAL_ERROR(0), TAG_ALREADY_AVAILABLE(1),
    NAME_EMPTY(2),
    SERVER_ERROR(3),
    SIGN_SUCCESS(4),
    ATLEAST_ONE_HASHTAG(5),
    ADD_MORE_HASHTAG(6),
    SO_MUCH_TARGET(7),
    FOLLOWER_FILTER_CONFLICT(8),
    FOLLOWING_FILTER_CONFLICT(9);

    private final int value;
    /**
     * Built once when the enum class is first loaded, so App.getInstance() must already exist then
     * and the texts stay in the language active at that moment. Entry order must match the codes 0
     * to 9.
     */
    private static final String [] messages = new String[]{
        App.getInstance().getResources().getString(R.string.general_error_message),
            App.getInstance().getResources().getString(R.string.tag_already_added),
            App.getInstance().getResources().getString(R.string.name_empty),
            "",
            App.getInstance().getResources().getString(R.string.sign_in_success),
            App.getInstance().getResources().getString(R.string.atleast_one_hashtag),
            App.getInstance().getResources().getString(R.string.add_more_hashtag),
            App.getInstance().getResources().getString(R.string.so_much_target),
            App.getInstance().getResources().getString(R.string.follower_filter_conflict),
            App.getInstance().getResources().getString(R.string.following_filter_conflict)
    };


    public static DialogType fromValue(int value) {
        for (DialogType myEnum : DialogType.values())
            if (myEnum.getValue() == value) {
                return myEnum;
            }
        // Unknown codes, such as 10, give null.
        return null;
    }

    DialogType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    public String getMessage(){
        return messages[value];
    }

}
