/*
 * Covers the settings screen and the in-app web page. Tests open settings signed in anonymously
 * through openSettingsAnonymously. signInThroughTheRow then runs sign-in end to end: it clicks the
 * row, builds the started sign-in activity from the captured intent, presses a provider button and
 * passes that activity's result back to settings. A new provider is linked to the anonymous user
 * and keeps its uid, while an existing account replaces it; if the anonymous user already has
 * jobs, a confirmation dialog comes first. Other tests check the intent each row starts, and that
 * the web page stays hidden behind a spinner until it has loaded.
 */
package com.seldafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.firebase.ui.auth.SignInStandInActivity;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seldafen.activities.settings.SettingsActivity;
import com.seldafen.activities.webview.WebViewActivity;
import com.seldafen.customview.MyProgressDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import services.model.output.JobInfoWithTagsDocument;

/** The settings screen and the web pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Set by openSettingsAnonymously; the web page test does not use it.
     */
    private SettingsActivity settings;

    private void openSettingsAnonymously() {
        FirebaseAuth.getInstance().signInAnonymously();
        settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Signs in through the sign-in row with the given provider's button, as the user does. */
    private void signInThroughTheRow(int button) {
        settings.findViewById(R.id.st_signin).performClick();
        ShadowActivity.IntentForResult signIn = shadowOf(settings).getNextStartedActivityForResult();
        // The picker is built from the exact intent that settings started, so it gets whatever
        // extras settings put there.
        SignInStandInActivity picker = Robolectric.buildActivity(SignInStandInActivity.class, signIn.intent).setup().get();
        // The anonymous option must be absent when signing in from settings, because the user is
        // already anonymous.
        assertNull(picker.findViewById(R.id.anonymous_signin));
        picker.findViewById(button).performClick();
        // Once the picker finishes, its result code and data are passed back through
        // receiveResult, as the platform would deliver them.
        Device.until(picker::isFinishing);
        shadowOf(settings).receiveResult(signIn.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // The short advance lets settings finish handling the result before the caller asserts.
        Device.advance(50);
    }

    @Test
    public void anAnonymousUserSignsInAndTheRowsFollow() {
        openSettingsAnonymously();
        // The anonymous uid is kept so the test can check that linking preserves it.
        String uid = FirebaseAuth.getInstance().getUid();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.st_signin).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.logout_bt).getVisibility());
        assertEquals(settings.getString(R.string.settings_exp), ((TextView) settings.findViewById(R.id.tv_settings_exp)).getText().toString());

        signInThroughTheRow(R.id.google_signin);
        assertEquals(settings.getString(R.string.sign_in_success), Device.dialogMessage());
        // The same uid shows the Google credential was linked to the anonymous user rather than
        // creating a new one.
        assertEquals(uid, FirebaseAuth.getInstance().getUid());
        assertEquals(View.GONE, settings.findViewById(R.id.st_signin).getVisibility());
        // The logout row's label includes the linked account's email.
        assertEquals("Log out (google.user@seldafen.example)", ((TextView) settings.findViewById(R.id.logout_bt)).getText().toString());
        Device.until(() -> FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult().exists());
        // The users document for that uid is written asynchronously and records anonymous false.
        assertEquals(false, FirebaseFirestore.getInstance().collection("users").document(uid).get().getResult().getData().get("anonymous"));

        settings.findViewById(R.id.logout_bt).performClick();
        // Logging out clears the current user immediately, without any wait.
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.st_signin).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.logout_bt).getVisibility());
    }

    @Test
    public void anExistingAccountWithoutJobsIsSignedInto() {
        // An account is created with a password credential first, so the later mail sign-in finds
        // an existing user; settings then opens under a new anonymous sign-in.
        FirebaseAuth.getInstance().signInWithCredential(new AuthCredential("password", "mail.user@seldafen.example"));
        String existing = FirebaseAuth.getInstance().getUid();
        openSettingsAnonymously();
        signInThroughTheRow(R.id.mail_signin);
        assertEquals(settings.getString(R.string.sign_in_success), Device.dialogMessage());
        // With no jobs on the anonymous user, sign-in switches straight to the existing account's
        // uid.
        assertEquals(existing, FirebaseAuth.getInstance().getUid());
    }

    @Test
    public void anExistingAccountWithJobsIsSignedIntoOnlyAfterConfirming() {
        FirebaseAuth.getInstance().signInWithCredential(new AuthCredential("password", "mail.user@seldafen.example"));
        String existing = FirebaseAuth.getInstance().getUid();
        openSettingsAnonymously();
        String anonymous = FirebaseAuth.getInstance().getUid();
        ((androidx.lifecycle.MutableLiveData<java.util.List<JobInfoWithTagsDocument>>) App.getInstance().getServerFunction().getJobList())
                .setValue(Collections.singletonList(new JobInfoWithTagsDocument()));
        // The one-entry job list set above makes the anonymous user count as having jobs, which
        // brings up the merge conflict prompt.
        signInThroughTheRow(R.id.mail_signin);
        assertEquals(settings.getString(R.string.signin_merge_conflict), Device.dialogMessage());
        // Until the user confirms, the anonymous user stays signed in.
        assertEquals(anonymous, FirebaseAuth.getInstance().getUid());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming completes the sign-in, after which the uid is the existing account's.
        Device.advance(50);
        assertEquals(settings.getString(R.string.sign_in_success), Device.dialogMessage());
        assertEquals(existing, FirebaseAuth.getInstance().getUid());
    }

    @Test
    public void rowsOpenTheirPages() {
        openSettingsAnonymously();
        settings.findViewById(R.id.st_privacy).performClick();
        Intent page = shadowOf(settings).getNextStartedActivity();
        // The privacy row opens the in-app web page with the PRIVACY_POLICY type rather than a
        // browser.
        assertEquals(WebViewActivity.WEB_VIEW_TYPE.PRIVACY_POLICY, page.getSerializableExtra("webViewType"));
        settings.findViewById(R.id.st_web).performClick();
        assertEquals("https://seldafen.example", shadowOf(settings).getNextStartedActivity().getDataString());
        settings.findViewById(R.id.st_contact).performClick();
        // The contact row starts a chooser, and the mail intent it wraps, read from EXTRA_INTENT,
        // carries the recipient.
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@seldafen.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        settings.findViewById(R.id.st_rate).performClick();
        // The rate row opens the store listing through a market URI.
        assertEquals("market://details?id=com.seldafen", shadowOf(settings).getNextStartedActivity().getDataString());
    }

    @Test
    public void webPageShowsItsTypeAndStaysHiddenUntilLoaded() {
        Intent intent = new Intent(App.getInstance(), WebViewActivity.class).putExtra("webViewType", WebViewActivity.WEB_VIEW_TYPE.TOS);
        Activity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(page.getString(R.string.tos), ((TextView) page.findViewById(R.id.toolbarHeader)).getText().toString());
        WebView web = page.findViewById(R.id.web_view);
        // The TOS type sets both the toolbar title and the page that is loaded.
        assertEquals("https://seldafen.example/tos", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, web.getVisibility());
        assertTrue(spinnerShown(page));
        // Calling onPageFinished directly marks the load as complete; only then is the page shown
        // and the spinner hidden.
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://seldafen.example/tos");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertFalse(spinnerShown(page));
        // A link to another site returns true, so the web view does not load it itself.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example"));
    }

    /**
     * Looks for the spinner as the first child of the last view added under the content root; it
     * returns false if that view is not a ViewGroup or its first child is not a visible
     * MyProgressDialog.
     */
    private static boolean spinnerShown(Activity page) {
        android.view.ViewGroup root = page.findViewById(android.R.id.content);
        View wrapper = root.getChildAt(root.getChildCount() - 1);
        return wrapper instanceof android.view.ViewGroup && ((android.view.ViewGroup) wrapper).getChildAt(0) instanceof MyProgressDialog
                && ((android.view.ViewGroup) wrapper).getChildAt(0).getVisibility() == View.VISIBLE;
    }
}
