/*
 * Reads app settings from the Firebase Remote Config instance held by App: a working-state value,
 * semicolon-separated lists of blocked user and device ids, the splash popup JSON and several
 * contact and page URLs. Each getter reads the config again on every call; nothing is cached here.
 */
package com.seldafen.util;

import com.seldafen.App;
import com.seldafen.model.SplashPopup;

import java.util.Arrays;
import java.util.List;

public class RemoteConfigUtil {

    private static final String APP_WORKING = "appWorking";
    private static final String BLACK_USERS = "blackUsers";
    private static final String BLACK_DEVICES = "blackDevices";
    private static final String SPLASH_POPUP = "splashPopup";
    private static final String WEB = "website";
    private static final String MAIL = "contactEmail";
    private static final String INFORMATION = "information";
    private static final String TOS = "tos";
    private static final String PRIVACY = "privacy";

    public static String getAppWorking() {
        return App.getInstance().mFirebaseRemoteConfig.getString(APP_WORKING);
    }

    /**
     * Splitting on ";" turns "a;b" into two ids, and an empty value yields a single empty entry.
     */
    private static List<String> getDisabledUsers() {
        return Arrays.asList(App.getInstance().mFirebaseRemoteConfig.getString(BLACK_USERS).split(";"));
    }

    private static List<String> getDisabledDevices() {
        return Arrays.asList(App.getInstance().mFirebaseRemoteConfig.getString(BLACK_DEVICES).split(";"));
    }

    /**
     * Null or empty input returns false without reading config; otherwise it returns true as soon
     * as one id matches an entry exactly, case included.
     */
    public static boolean getAnyUserDisabled(List<String> userIds) {
        if (userIds == null || userIds.size() == 0) {
            return false;
        } else {
            List<String> disabledUsers = getDisabledUsers();
            for (String userId : userIds) {
                if (disabledUsers.contains(userId))
                    return true;
            }
            return false;
        }
    }

    /**
     * Same matching as getAnyUserDisabled, but checked against blackDevices.
     */
    public static boolean getAnyDeviceDisabled(List<String> deviceIds) {
        if (deviceIds == null || deviceIds.size() == 0) {
            return false;
        } else {
            List<String> disabledDevices = getDisabledDevices();
            for (String deviceId : deviceIds) {
                if (disabledDevices.contains(deviceId))
                    return true;
            }
            return false;
        }
    }

    /**
     * Checks only the device id reported by the server function against blackDevices.
     */
    public static boolean getDeviceDisabled() {
        List<String> disabledDevices = getDisabledDevices();
        return disabledDevices.contains(App.getInstance().getServerFunction().getDeviceId());
    }

    /**
     * Returns null both for a blank value and for any parse failure, so callers treat missing and
     * malformed JSON alike; a parsed popup still needs isConsistent before use.
     */
    public static SplashPopup getSplashPopup() {
        String json = App.getInstance().mFirebaseRemoteConfig.getString(SPLASH_POPUP);
        if (json != null && !"".equals(json.trim())) {
            try {
                return GeneralUtil.gson.fromJson(json, SplashPopup.class);
            } catch (Exception e) {
                return null;
            }
        } else {
            return null;
        }
    }

    public static String getContactMail() {
        return App.getInstance().mFirebaseRemoteConfig.getString(MAIL);
    }

    public static String getWebsiteUrl() {
        return App.getInstance().mFirebaseRemoteConfig.getString(WEB);
    }

    public static String getInformationUrl() {
        return App.getInstance().mFirebaseRemoteConfig.getString(INFORMATION);
    }

    public static String getTosUrl() {
        return App.getInstance().mFirebaseRemoteConfig.getString(TOS);
    }

    public static String getPrivacyUrl() {
        return App.getInstance().mFirebaseRemoteConfig.getString(PRIVACY);
    }
}
