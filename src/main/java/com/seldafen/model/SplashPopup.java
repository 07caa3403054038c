/*
 * Describes a startup popup that RemoteConfigUtil.getSplashPopup builds from JSON through the
 * shared Gson. That Gson skips static fields, so only the instance fields are read. Callers check
 * isConsistent before showing the popup: it rejects a popup that lacks a field its type needs and,
 * for ONE_TIME popups, records the key in SharedPrefUtils.
 */
package com.seldafen.model;

import com.seldafen.util.GeneralUtil;
import com.seldafen.util.SharedPrefUtils;

public class SplashPopup {

    public static final String FORCE_UPDATE = "FORCE_UPDATE";
    public static final String OPTIONAL_UPDATE = "OPTIONAL_UPDATE";
    public static final String APP_CLOSED = "APP_CLOSED";
    public static final String PLAY_STORE = "PLAY_STORE";
    public static final String OPEN_URL = "OPEN_URL";
    public static final String INFORMATION = "INFORMATION";
    public static final String NEGATIVE_CLOSE = "NEGATIVE_CLOSE";
    public static final String NEGATIVE_CONTINUE = "NEGATIVE_CONTINUE";
    public static final String ONE_TIME = "ONE_TIME";

    /**
     * Compared against the constants above; any other value only needs message and positiveButton
     * to pass isConsistent.
     */
    public String type;
    public String message;

    public String key;
    public String playStorePackage;
    public String url;

    public String negativeAction;

    public String positiveButton;
    public String negativeButton;

    /**
     * Blank counts as missing because GeneralUtil.isEmpty treats whitespace-only text as empty;
     * for example, a PLAY_STORE popup with a package and a negativeAction but a blank
     * negativeButton returns false.
     */
    public boolean isConsistent() {
        if(GeneralUtil.isEmpty(message))
            return false;

        if(GeneralUtil.isEmpty(positiveButton))
            return false;

        if(ONE_TIME.equals(type) && GeneralUtil.isEmpty(key))
            return false;

        if(PLAY_STORE.equals(type) && GeneralUtil.isEmpty(playStorePackage))
            return false;
        if(OPEN_URL.equals(type) && GeneralUtil.isEmpty(url))
            return false;

        if(PLAY_STORE.equals(type) && GeneralUtil.isEmpty(negativeAction))
            return false;
        if(OPEN_URL.equals(type) && GeneralUtil.isEmpty(negativeAction))
            return false;

        if(PLAY_STORE.equals(type) && GeneralUtil.isEmpty(negativeButton))
            return false;
        if(OPEN_URL.equals(type) && GeneralUtil.isEmpty(negativeButton))
            return false;
        if(OPTIONAL_UPDATE.equals(type) && GeneralUtil.isEmpty(negativeButton))
            return false;

        // Runs after all field checks, so a rejected popup is never marked; the first passing call
        // stores the key, and every later call for that key returns false, even within the same
        // run.
        if(ONE_TIME.equals(type)) {
            if(SharedPrefUtils.getOneTimePopupShown(key)) {
                return false;
            } else {
                SharedPrefUtils.setOneTimePopupShown(key);
            }
        }
        return true;
    }
}
