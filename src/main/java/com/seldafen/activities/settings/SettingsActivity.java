/*
 * Settings screen that wires each row to an action. The actions are opening an in-app web page by
 * type, opening the website URL from remote config in a browser, an email chooser, the store page,
 * and a FirebaseUI sign-in flow. setContent reads the current Firebase user and switches between
 * the sign-in row and the logout button; it runs on creation, after logout and after every
 * successful sign-in. Sign-in runs with anonymous auto-upgrade, so an account clash comes back
 * through onActivityResult. That path then signs in with the clashing credential, asking first if
 * the server job list has entries.
 */
package com.seldafen.activities.settings;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

import com.seldafen.App;
import com.seldafen.R;
import com.seldafen.activities.BaseActivity;
import com.seldafen.activities.webview.WebViewActivity;
import com.seldafen.enums.DialogType;
import com.seldafen.util.GeneralUtil;
import com.seldafen.util.IntentionCreator;
import com.seldafen.util.RemoteConfigUtil;
import com.firebase.ui.auth.AuthMethodPickerLayout;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.ErrorCodes;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Arrays;
import java.util.List;

import services.model.output.JobInfoWithTagsDocument;

public class SettingsActivity extends BaseActivity {

    /**
     * Request code sent with the FirebaseUI sign-in intent and matched in onActivityResult;
     * results carrying any other code are ignored there.
     */
    private static final int RC_SIGN_IN = 9002;
    RelativeLayout st_signin, st_info, st_contact, st_web, st_rate, st_tos, st_privacy;
    MaterialButton bt_logout;
    AppCompatTextView tv_settings_exp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        setDefaultToolbar();
        st_signin = findViewById(R.id.st_signin);
        st_info = findViewById(R.id.st_info);
        st_contact = findViewById(R.id.st_contact);
        st_web = findViewById(R.id.st_web);
        st_rate = findViewById(R.id.st_rate);
        st_tos = findViewById(R.id.st_tos);
        st_privacy = findViewById(R.id.st_privacy);
        bt_logout = findViewById(R.id.logout_bt);
        tv_settings_exp = findViewById(R.id.tv_settings_exp);
        // Must run after every findViewById above, since it reads and changes st_signin, bt_logout
        // and tv_settings_exp.
        setContent();
        st_info.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            // WebViewActivity reads this enum back under the same "webViewType" key and calls
            // methods on it right away, so the key must match and the extra must be present.
            intent.putExtra("webViewType", WebViewActivity.WEB_VIEW_TYPE.INFORMATION);
            startActivity(intent);
        });
        st_web.setOnClickListener(v -> {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(RemoteConfigUtil.getWebsiteUrl()));
            startActivity(intent);
        });
        st_contact.setOnClickListener(v ->
                startActivity(Intent.createChooser(IntentionCreator.createIntentionToSendMail(true), getString(R.string.send_email))));
        st_rate.setOnClickListener(v -> GeneralUtil.openStore(this));
        st_tos.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("webViewType", WebViewActivity.WEB_VIEW_TYPE.TOS);
            startActivity(intent);
        });
        st_privacy.setOnClickListener(v -> {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("webViewType", WebViewActivity.WEB_VIEW_TYPE.PRIVACY_POLICY);
            startActivity(intent);
        });
        bt_logout.setOnClickListener(v -> {
            // After sign-out the current user is null, so the setContent call below brings the
            // sign-in row back and hides this button.
            App.getInstance().getmFirebaseAuth().signOut();
            setContent();
        });
        st_signin.setOnClickListener(v -> {
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.EmailBuilder().build(), new AuthUI.IdpConfig.GoogleBuilder().build());
            // The picker uses the app's own layout, with the Google and email providers bound to
            // the two button ids given here.
            AuthMethodPickerLayout customLayout = new AuthMethodPickerLayout.Builder(R.layout.firebase_auth_ui_no_anonymous)
                    .setGoogleButtonId(R.id.google_signin)
                    .setEmailButtonId(R.id.mail_signin)
                    .build();
            // With auto-upgrade enabled FirebaseUI links the chosen credential to the current
            // anonymous user. If that credential already belongs to another account the flow ends
            // with ANONYMOUS_UPGRADE_MERGE_CONFLICT, which onActivityResult handles.
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .setAuthMethodPickerLayout(customLayout)
                            .setTheme(R.style.AppThemeFirebaseAuth)
                            .enableAnonymousUsersAutoUpgrade()
                            .setIsSmartLockEnabled(true, true)
                            .build(),
                    RC_SIGN_IN);
        });
    }

    /**
     * Anonymous and signed-out users see the sign-in row and the anonymous explanation. Signed-in
     * users see the logout button labelled with their email. Called again after every successful
     * sign-in and after logout so the rows follow the user.
     */
    private void setContent() {
        FirebaseUser user = App.getInstance().getmFirebaseAuth().getCurrentUser();
        if (user == null || user.isAnonymous()) {
            st_signin.setVisibility(View.VISIBLE);
            bt_logout.setVisibility(View.GONE);
            tv_settings_exp.setText(R.string.settings_exp);
        } else {
            st_signin.setVisibility(View.GONE);
            bt_logout.setVisibility(View.VISIBLE);
            tv_settings_exp.setText(R.string.settings_exp_signedin);
            // The user's email is filled into the logout label's format string, so the button
            // names the account it will sign out.
            bt_logout.setText(getString(R.string.logout_from_app, user.getEmail()));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            // The response can be null, for example when the user backs out of the flow, so the
            // failure branch checks it before reading the error.
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {
                createDialog(DialogType.SIGN_SUCCESS);
                // Success shows the dialog, asks the server function to update user info, then
                // refreshes the rows to the signed-in layout.
                App.getInstance().getServerFunction().updateUserInfoService();
                setContent();
            } else {
                // Only the merge-conflict error gets handling here; any other failure or a cancel
                // leaves the screen unchanged.
                if (response != null && response.getError() != null && response.getError().getErrorCode() == ErrorCodes.ANONYMOUS_UPGRADE_MERGE_CONFLICT) {
                    //User already has an account. Need to merge.
                    List<JobInfoWithTagsDocument> result = App.getInstance().getServerFunction().getJobList().getValue();
                    // The current value of the server job list decides whether to confirm. With a
                    // null or empty list the switch to the existing account happens without
                    // asking.
                    if (result == null || result.size() == 0) {
                        //Server job list does not exist, signing in and merging
                        signInWithNewCredential(response);
                    } else {
                        //Server job list exists, dialog to confirm
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel only closes the dialog, so the user stays on the
                                // anonymous account; any other button value does nothing.
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        //pressed yes merge
                                        signInWithNewCredential(response);
                                        break;
                                    case DialogInterface.BUTTON_NEGATIVE:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        };

                        // Both buttons share one listener, which tells them apart by the which
                        // value.
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage(R.string.signin_merge_conflict)
                                .setPositiveButton(R.string.ok, dialogClickListener)
                                .setNegativeButton(R.string.cancel, dialogClickListener)
                                .show();
                    }

                }
            }
        }
    }

    /**
     * Signs in directly with the credential FirebaseUI held back for linking, so the existing
     * account replaces the anonymous user instead of being linked to it. Only the success path has
     * a listener.
     */
    private void signInWithNewCredential(IdpResponse response) {
        AuthCredential newCredential = response.getCredentialForLinking();
        FirebaseAuth.getInstance().signInWithCredential(newCredential)
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult newAuthResult) {
                        // Same three steps as the direct success branch in onActivityResult, so
                        // both routes leave the screen in the same signed-in state.
                        createDialog(DialogType.SIGN_SUCCESS);
                        App.getInstance().getServerFunction().updateUserInfoService();
                        setContent();
                    }
                });
    }
}
