/*
 * Configures the AppRate rating dialog and later shows it no more than once every two days, on top
 * of AppRate's own conditions. initSettings must run before showIfPossible, because monitor
 * records the launches those conditions are checked against. The time the dialog last appeared is
 * kept under "ratePopupShown" in the default shared preferences.
 */
package com.seldafen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.seldafen.App;
import com.seldafen.R;
import com.seldafen.activities.BaseActivity;
import com.seldafen.constants.TimeConstants;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vorlonsoft.android.rate.AppRate;

public class RateAppPopup {

    /**
     * AppRate limits: a wait of three one-day units, six launches, two one-day units after
     * "later", and at most fifteen dialogs per 365 days.
     */
    public static void initSettings(Context context) {

        // Setup Rate App dialog
        AppRate.with(context)
                .setTimeToWait(TimeConstants.ONE_DAY_MILLISECONDS, (short) 3)
                .setLaunchTimes((byte) 6)
                .setRemindTimeToWait(TimeConstants.ONE_DAY_MILLISECONDS, (short) 2)
                .set365DayPeriodMaxNumberDialogLaunchTimes((short) 15)
                .setShowLaterButton(true)
                .setCancelable(true)
                .setOnClickButtonListener(which -> {
                    // Logs which button was pressed as the content type of a select_content event.
                    Bundle params = new Bundle();
                    params.putString(FirebaseAnalytics.Param.ITEM_ID, "rate");
                    params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Rate Popup Click");
                    params.putString(FirebaseAnalytics.Param.CONTENT_TYPE, String.valueOf(which));
                    App.getInstance().mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
                })
                .setMessage(context.getString(R.string.rate_us_dialog) + " " + StringConstants.getSmilingFace())
                .setTitle(R.string.rate_dialog_title)
                .setTextLater(R.string.rate_dialog_cancel)
                .setTextNever(R.string.rate_dialog_no)
                .setTextRateNow(R.string.rate_dialog_ok)
                .setThemeResId(R.style.CustomDialog)
                .monitor();
    }

    public static void showIfPossible(BaseActivity context) {
        // The two-day gap is checked first; the time is stored only when AppRate actually showed
        // the dialog, so an attempt that shows nothing does not restart the gap.
        if (getDialogShown()) {
            if (AppRate.showRateDialogIfMeetsConditions(context)) {
                setDialogShown();
            }
        }
    }

    private static void setDialogShown() {
        SharedPreferences.Editor sharedPref = SharedPrefUtils.getDefaultSharedPreferences().edit();
        sharedPref.putLong("ratePopupShown", System.currentTimeMillis());
        sharedPref.apply();
    }

    /**
     * Returns true when more than two days have passed since the stored time; a missing value
     * reads as zero, so a dialog that was never shown passes.
     */
    public static boolean getDialogShown() {
        SharedPreferences sharedPref = SharedPrefUtils.getDefaultSharedPreferences();

        long timeAppRatePopupShown = sharedPref.getLong("ratePopupShown", 0);
        long timeSinceShownPopup = System.currentTimeMillis() - timeAppRatePopupShown;
        long twoDaysMillis = TimeConstants.ONE_DAY_MILLISECONDS * 2;

        return timeSinceShownPopup > twoDaysMillis;
    }
}
