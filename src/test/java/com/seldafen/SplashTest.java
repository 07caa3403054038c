/*
 * Walks the splash through its startup checks (Play services, connectivity, remote config flags
 * and popups), then sign-in and the move to the home page. Remote config values are supplied as
 * system properties, and clearRemoteConfig removes them after each test. ShadowPlayServices.status
 * is a static that each test sets before a splash starts. press clicks a button on the latest
 * dialog and advances time so the click's effects complete. The last tests build SplashPopup
 * objects straight from JSON and check isConsistent for each popup type.
 */
package com.seldafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.firebase.ui.auth.SignInStandInActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.firebase.auth.FirebaseAuth;
import com.seldafen.activities.homepage.HomePageActivity;
import com.seldafen.activities.publicpage.SplashActivity;

import android.content.DialogInterface;
import android.content.Context;
import android.net.ConnectivityManager;

import androidx.appcompat.app.AlertDialog;

import com.seldafen.model.SplashPopup;
import com.seldafen.util.GeneralUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The splash checks, then signs the user in and opens the home page. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @After
    public void clearRemoteConfig() {
        // System properties are process-wide, so a value left set would carry into the next test.
        System.clearProperty("remoteconfig.appWorking");
        System.clearProperty("remoteconfig.splashPopup");
    }

    private static SplashActivity startSplash() {
        // Play services must report success, because ShadowPlayServices defaults to missing, which
        // stops the splash at Google's dialog.
        ShadowPlayServices.status = ConnectionResult.SUCCESS;
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        Device.advance(50);
    }

    @Test
    public void signedOutUserSignsInAndReachesHomePage() {
        ShadowPlayServices.status = ConnectionResult.SUCCESS;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The sign-in screen is started for a result only after the earlier checks, so the test
        // waits until it appears before taking it.
        Device.until(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult signIn = shadowOf(splash).getNextStartedActivityForResult();
        assertEquals(SignInStandInActivity.class.getName(), signIn.intent.getComponent().getClassName());

        SignInStandInActivity picker = Robolectric.buildActivity(SignInStandInActivity.class, signIn.intent).setup().get();
        // Only the anonymous choice is used here, and its result code must be RESULT_OK.
        picker.findViewById(R.id.anonymous_signin).performClick();
        Device.until(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());

        // Passing the picker's result back makes the splash start the home page and finish.
        shadowOf(splash).receiveResult(signIn.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomePageActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void signedInUserGoesStraightHome() {
        FirebaseAuth.getInstance().signInAnonymously();
        SplashActivity splash = startSplash();
        // An already signed-in user skips the picker; the splash finishes after starting the home
        // page.
        Device.until(splash::isFinishing);
        assertEquals(HomePageActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void missingPlayServicesShowGooglesDialogAndCancelFinishes() {
        // A missing status makes the splash show the Play services dialog; cancelling it finishes
        // the splash without starting anything.
        ShadowPlayServices.status = ConnectionResult.SERVICE_MISSING;
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().cancel();
        Device.advance(50);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void withoutConnectionRetryGoesOnOnceConnected() {
        ConnectivityManager connectivity = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The original network info is saved, replaced by null so the device looks offline, and
        // restored before the retry.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = startSplash();
        assertEquals(splash.getString(R.string.connection_check), Device.dialogMessage());
        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Retrying once the network is back moves on to sign-in, and the splash stays open.
        press(DialogInterface.BUTTON_POSITIVE);
        Device.until(() -> shadowOf(splash).peekNextStartedActivityForResult() != null);
        assertFalse(splash.isFinishing());
    }

    @Test
    public void appWorkingNBlocksWithTheVersionMismatchDialog() {
        // appWorking N blocks startup: the dialog's positive button finishes the splash and starts
        // nothing.
        System.setProperty("remoteconfig.appWorking", "N");
        SplashActivity splash = startSplash();
        assertEquals(splash.getString(R.string.version_mismatch), Device.dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void forcedUpdatePopupOpensTheStoreAndCloses() {
        // The positive button of a FORCE_UPDATE popup opens the store listing and closes the
        // splash.
        System.setProperty("remoteconfig.splashPopup", "{\"type\":\"FORCE_UPDATE\",\"message\":\"Update now\",\"positiveButton\":\"Update\"}");
        SplashActivity splash = startSplash();
        assertEquals("Update now", Device.dialogMessage());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.seldafen", shadowOf(splash).getNextStartedActivity().getDataString());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aPopupStillOpenWhenTheScreenLocksStaysTheOnlyDialog() {
        System.setProperty("remoteconfig.splashPopup", "{\"type\":\"INFORMATION\",\"message\":\"News\",\"positiveButton\":\"OK\"}");
        ShadowPlayServices.status = ConnectionResult.SUCCESS;
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals("News", Device.dialogMessage());
        // A pause, stop, restart and resume, as when the screen locks and unlocks, must not add a
        // second popup; exactly one dialog is still showing.
        splash.pause().stop().restart().resume();
        Device.advance(500);
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
    }

    @Test
    public void popupIsConsistentOnlyWithWhatItsTypeNeeds() {
        // A message of a single space is rejected even for an INFORMATION popup.
        assertFalse(popup("{\"type\":\"INFORMATION\",\"message\":\" \",\"positiveButton\":\"OK\"}").isConsistent());
        assertTrue(popup("{\"type\":\"INFORMATION\",\"message\":\"Hi\",\"positiveButton\":\"OK\"}").isConsistent());
        // These three payloads are each expected to fail the check: PLAY_STORE with a negative
        // button and action, OPEN_URL with a url and a negative button but no negativeAction, and
        // OPTIONAL_UPDATE with only a positive button.
        assertFalse(popup("{\"type\":\"PLAY_STORE\",\"message\":\"Hi\",\"positiveButton\":\"Go\",\"negativeButton\":\"No\",\"negativeAction\":\"NEGATIVE_CLOSE\"}").isConsistent());
        assertFalse(popup("{\"type\":\"OPEN_URL\",\"message\":\"Hi\",\"positiveButton\":\"Go\",\"url\":\"https://a.example\",\"negativeButton\":\"No\"}").isConsistent());
        assertFalse(popup("{\"type\":\"OPTIONAL_UPDATE\",\"message\":\"Hi\",\"positiveButton\":\"Go\"}").isConsistent());
    }

    @Test
    public void oneTimePopupShowsOncePerKey() {
        // A ONE_TIME popup without a key is rejected.
        assertFalse(popup("{\"type\":\"ONE_TIME\",\"message\":\"Hi\",\"positiveButton\":\"OK\"}").isConsistent());
        SplashPopup news = popup("{\"type\":\"ONE_TIME\",\"message\":\"Hi\",\"positiveButton\":\"OK\",\"key\":\"news-1\"}");
        // For ONE_TIME, isConsistent has a side effect: the first call with key news-1 passes and
        // a second call on the same key fails, while a new key, news-2, passes.
        assertTrue(news.isConsistent());
        assertFalse(news.isConsistent());
        assertTrue(popup("{\"type\":\"ONE_TIME\",\"message\":\"Hi\",\"positiveButton\":\"OK\",\"key\":\"news-2\"}").isConsistent());
    }

    /**
     * Parses with the shared Gson instance from GeneralUtil.
     */
    private static SplashPopup popup(String json) {
        return GeneralUtil.gson.fromJson(json, SplashPopup.class);
    }
}
