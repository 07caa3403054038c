/*
 * Keeps small pieces of app state in the default shared preferences: flags for popups shown once,
 * a version code, and the time a token was last refreshed. Each setter writes through an editor
 * with apply(), and each getter supplies a default for a missing key.
 */
package com.seldafen.util;

import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.seldafen.App;
import com.seldafen.constants.TimeConstants;

public class SharedPrefUtils {

    private static Handler handler = new Handler(App.getInstance().getMainLooper());

    public static SharedPreferences getDefaultSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(App.getInstance());
    }

    /**
     * Returns false until setOneTimePopupShown has run with the same key, since both methods add
     * the same fixed prefix to it.
     */
    public static boolean getOneTimePopupShown(final String key) {
        return getDefaultSharedPreferences().getBoolean("asdvbb" + key, false);
    }

    public static void setOneTimePopupShown(String key) {
        SharedPreferences.Editor edit = getDefaultSharedPreferences().edit();
        edit.putBoolean("asdvbb" + key, true);
        edit.apply();
    }

    /**
     * Returns -1 when nothing is stored; once setVersionCodeApp has run it returns 5, the only
     * value that method writes.
     */
    public static int getCurrentVersionCodeApp() {
        return getDefaultSharedPreferences().getInt("versionCodeApp", -1);
    }

    public static void setVersionCodeApp() {
        SharedPreferences.Editor edit = getDefaultSharedPreferences().edit();
        edit.putInt("versionCodeApp", 5);
        edit.apply();
    }

    private static long getTokenLastRefreshTime() {
        return getDefaultSharedPreferences().getLong("tokenlastrefreshsdskd", 0);
    }

    public static boolean getTokenNeedsRefresh() {
        // The limit is one day. With no stored time the default 0 makes the difference larger than
        // that, so a token never refreshed always counts as needing refresh.
        return System.currentTimeMillis() - getTokenLastRefreshTime() > TimeConstants.ONE_DAY_MILLISECONDS;
    }

    /**
     * Records the current wall-clock time, which restarts the one-day window that
     * getTokenNeedsRefresh measures.
     */
    public static void setTokenLastRefreshTime() {
        SharedPreferences.Editor edit = getDefaultSharedPreferences().edit();
        edit.putLong("tokenlastrefreshsdskd", System.currentTimeMillis());
        edit.apply();
    }

}
