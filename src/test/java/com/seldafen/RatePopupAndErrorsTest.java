/*
 * Checks two app-wide behaviours: the rating prompt that activities show on resume, limited by a
 * timestamp in shared preferences, and server errors. A failed call goes to the caller's error
 * handler when one is given and otherwise to a dialog, except while the splash is showing.
 * ShadowPlayServices.status is set to success wherever a splash starts, so the splash does not
 * stop at the Play services dialog.
 */
package com.seldafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseAuth;
import com.seldafen.activities.homepage.HomePageActivity;
import com.seldafen.activities.publicpage.SplashActivity;
import com.seldafen.util.RateAppPopup;
import com.seldafen.util.SharedPrefUtils;
import com.vorlonsoft.android.rate.AppRate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The rate popup on resume, and the dialog for a failed server call. */
@RunWith(RobolectricTestRunner.class)
public class RatePopupAndErrorsTest {

    @Test
    public void ratePopupShowsOnResumeAtMostEveryTwoDaysAndNotOnTheSplash() {
        AppRate.with(App.getInstance()).setDebug(true);
        ShadowPlayServices.status = ConnectionResult.SUCCESS;
        Robolectric.buildActivity(SplashActivity.class).setup();
        // The splash never shows the prompt.
        assertNull(ShadowDialog.getLatestDialog());

        ActivityController<HomePageActivity> home = Robolectric.buildActivity(HomePageActivity.class).setup();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertEquals(App.getInstance().getString(R.string.rate_dialog_title), org.robolectric.Shadows.shadowOf(rate).getTitle().toString());
        rate.dismiss();
        home.pause().resume();
        // Resuming inside the window leaves the dismissed dialog as the latest one, which proves
        // no new one was shown.
        assertSame(rate, ShadowDialog.getLatestDialog());

        // getDialogShown returns false while the last showing is under two days old (here
        // 172800000 ms minus one minute back) and true once it is older (two days plus one
        // minute).
        SharedPrefUtils.getDefaultSharedPreferences().edit().putLong("ratePopupShown", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L + 60000).apply();
        assertFalse(RateAppPopup.getDialogShown());
        SharedPrefUtils.getDefaultSharedPreferences().edit().putLong("ratePopupShown", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L - 60000).apply();
        assertTrue(RateAppPopup.getDialogShown());
        home.pause().resume();
        // Once the window has passed, the next resume shows a new dialog.
        assertNotSame(rate, ShadowDialog.getLatestDialog());
    }

    @Test
    public void theSplashShowsNoServerError() {
        FirebaseAuth.getInstance().signInAnonymously();
        ShadowPlayServices.status = ConnectionResult.SUCCESS;
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Cancelling an unknown job fails, yet with the splash showing no error dialog appears
        // even after 200 ms.
        App.getInstance().getServerFunction().jobCancelService("missing", job -> { });
        Device.advance(200);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aFailedCallGoesToItsErrorHandlerOrElseToTheDialog() {
        FirebaseAuth.getInstance().signInAnonymously();
        Robolectric.buildActivity(HomePageActivity.class).setup();
        Exception[] handled = new Exception[1];
        // When an error handler is passed, the exception goes to it with the server's message, and
        // no dialog opens.
        App.getInstance().getServerFunction().jobResultService("missing", "csv", result -> { }, e -> handled[0] = e);
        Device.until(() -> handled[0] != null);
        assertEquals("Unknown job missing", handled[0].getMessage());
        assertNull(ShadowDialog.getLatestDialog());
        // The same failure with no handler shows the dialog instead.
        App.getInstance().getServerFunction().jobCancelService("missing", job -> { });
        assertEquals("Unknown job missing", Device.dialogMessage());
    }
}
