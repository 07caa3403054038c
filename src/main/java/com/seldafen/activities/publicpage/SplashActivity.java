/*
 * Gates entry into the app. Each resume shows a progress overlay, checks Google Play services,
 * fetches and activates Firebase Remote Config, then either blocks the app when appWorking is "N",
 * shows a configurable popup, or continues. Continuing opens HomePageActivity when a Firebase user
 * is signed in, and otherwise launches FirebaseUI sign-in, whose result either continues again or
 * finishes the splash. shownDialog keeps the latest dialog so onResume adds no second one, and
 * every dialog here is non-cancelable, so its buttons are the way forward.
 */
package com.seldafen.activities.publicpage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.seldafen.App;
import com.seldafen.R;
import com.seldafen.activities.BaseActivity;
import com.seldafen.activities.homepage.HomePageActivity;
import com.seldafen.customview.MyProgressDialog;
import com.seldafen.model.SplashPopup;
import com.seldafen.util.ConnectionCheck;
import com.seldafen.util.GeneralUtil;
import com.seldafen.util.RemoteConfigUtil;
import com.firebase.ui.auth.AuthMethodPickerLayout;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo;

import java.util.Arrays;
import java.util.List;

public class SplashActivity extends BaseActivity {

    private static final String TAG = "GoogleActivity";
    /**
     * Request code for the FirebaseUI sign-in intent; onActivityResult reacts only to results
     * carrying it.
     */
    private static final int RC_SIGN_IN = 9001;

    /**
     * Shared FirebaseAuth from the App instance; continueToApp reads its current user at call
     * time.
     */
    private FirebaseAuth mAuth;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * The last dialog shown, so a return to the foreground while it is still open adds no second
     * one.
     */
    private Dialog shownDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Lets the layout draw under the status bar; with the transparent bar set below on API 21
        // and up, the splash fills the whole screen.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        //Transparent status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        // Configure Google Sign In
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.falcon_default_web_client_id))
                .requestEmail()
                .build();
        // The client requests an ID token for the web client id plus the user's email.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        mAuth = App.getInstance().getmFirebaseAuth();
    }

    /**
     * Runs on every return to the foreground, e.g. after the store or a URL was opened from the
     * popup, so the whole check and popup run again. While a dialog is still open, for example when
     * the screen was only locked, it stays the only one and nothing runs again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (shownDialog != null && shownDialog.isShowing()) {
            return;
        }
        // The overlay stays up until a popup, the sign-in screen or the home page replaces it.
        MyProgressDialog.showPd(getRootView());
        // check play services availability
        if (isGooglePlayServicesAvailable()) {
            fetchRemoteConfigAndMove();
        }
    }

    private void fetchRemoteConfigAndMove() {
        // Offline goes straight to the retry dialog, whose Retry calls this method again.
        if (ConnectionCheck.checkConnection()) {
            FirebaseRemoteConfigInfo remoteConfigInfo = App.getInstance().mFirebaseRemoteConfig.getInfo();
            boolean cacheExpirationEnabled = remoteConfigInfo.getConfigSettings().isDeveloperModeEnabled();

            // cacheExpiration is 0 (zero), so that fresh values are fetched immediately.
            App.getInstance().mFirebaseRemoteConfig.fetch(0)
                    .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            // A failed fetch still proceeds: checkRemoteConfigAndMove runs either
                            // way, using whatever values were already activated.
                            if (task.isSuccessful()) {
                                // After config data is successfully fetched, it must be activated before newly fetched
                                // values are returned.
                                App.getInstance().mFirebaseRemoteConfig.activateFetched();
                            }

                            checkRemoteConfigAndMove();
                        }
                    });
        } else {
            checkConnectionDialog();
        }
    }

    private void checkRemoteConfigAndMove() {
        // Only the exact value "N" blocks; the version-mismatch dialog's OK finishes the activity,
        // and any other value falls through to the popup check.
        if (RemoteConfigUtil.getAppWorking().equals("N")) {
            appClosed(getString(R.string.version_mismatch));
        } else {
            final SplashPopup splashPopup = RemoteConfigUtil.getSplashPopup();

            // A popup is shown only when present and consistent; the overlay is dismissed first so
            // the dialog is not covered.
            if (splashPopup != null && splashPopup.isConsistent()) {
                MyProgressDialog.dismissPd(getRootView());
                showSplashPopup(splashPopup);
            } else {
                continueToApp();
            }
        }
    }

    private void showSplashPopup(final SplashPopup splashPopup) {
        // A negative label counts only when it has non-blank text, so null, "" and "   " all give
        // a single-button dialog.
        boolean hasNegativeButton = !(splashPopup.negativeButton == null || "".equals(splashPopup.negativeButton.trim()));

        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Positive: ONE_TIME and INFORMATION continue; APP_CLOSED finishes; FORCE_UPDATE
                // opens this app's store page then finishes. PLAY_STORE, OPEN_URL and
                // OPTIONAL_UPDATE open a page and keep the activity, and since the button closes
                // the dialog, coming back runs onResume and shows the popup again.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (splashPopup.type.equals(SplashPopup.ONE_TIME)) {
                            continueToApp();
                        } else if (splashPopup.type.equals(SplashPopup.PLAY_STORE)) {
                            GeneralUtil.openStorePackageName(SplashActivity.this, splashPopup.playStorePackage);
                        } else if (splashPopup.type.equals(SplashPopup.OPEN_URL)) {
                            GeneralUtil.openUrl(SplashActivity.this, splashPopup.url);
                        } else if (splashPopup.type.equals(SplashPopup.APP_CLOSED)) {
                            finish();
                        } else if (splashPopup.type.equals(SplashPopup.FORCE_UPDATE)) {
                            GeneralUtil.openStorePackageName(SplashActivity.this, App.getInstance().getPackageName());
                            finish();
                        } else if (splashPopup.type.equals(SplashPopup.OPTIONAL_UPDATE)) {
                            GeneralUtil.openStorePackageName(SplashActivity.this, App.getInstance().getPackageName());
                        } else if (splashPopup.type.equals(SplashPopup.INFORMATION)) {
                            continueToApp();
                        }
                        break;
                    // Negative: ONE_TIME, APP_CLOSED and FORCE_UPDATE finish; OPTIONAL_UPDATE and
                    // INFORMATION continue; PLAY_STORE and OPEN_URL depend on negativeAction.
                    case DialogInterface.BUTTON_NEGATIVE:
                        if (splashPopup.type.equals(SplashPopup.ONE_TIME)) {
                            finish();
                        } else if (splashPopup.type.equals(SplashPopup.PLAY_STORE)) {
                            // The constant is the receiver, so a null negativeAction is allowed;
                            // only NEGATIVE_CLOSE finishes, and anything else, null included,
                            // continues.
                            if (SplashPopup.NEGATIVE_CLOSE.equals(splashPopup.negativeAction)) {
                                finish();
                            } else if (SplashPopup.NEGATIVE_CONTINUE.equals(splashPopup.negativeAction)) {
                                continueToApp();
                            } else {
                                continueToApp();
                            }
                        } else if (splashPopup.type.equals(SplashPopup.OPEN_URL)) {
                            if (SplashPopup.NEGATIVE_CLOSE.equals(splashPopup.negativeAction)) {
                                finish();
                            } else if (SplashPopup.NEGATIVE_CONTINUE.equals(splashPopup.negativeAction)) {
                                continueToApp();
                            } else {
                                continueToApp();
                            }
                        } else if (splashPopup.type.equals(SplashPopup.APP_CLOSED)) {
                            finish();
                        } else if (splashPopup.type.equals(SplashPopup.FORCE_UPDATE)) {
                            finish();
                        } else if (splashPopup.type.equals(SplashPopup.OPTIONAL_UPDATE)) {
                            continueToApp();
                        } else if (splashPopup.type.equals(SplashPopup.INFORMATION)) {
                            continueToApp();
                        }
                        break;
                }
            }
        };

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // The negative button is added only when its label is non-blank; both buttons share one
        // listener that switches on which.
        if (!hasNegativeButton) {
            alertDialogBuilder
                    .setMessage(splashPopup.message)
                    .setPositiveButton(splashPopup.positiveButton, dialogClickListener);
        } else {
            alertDialogBuilder
                    .setMessage(splashPopup.message)
                    .setPositiveButton(splashPopup.positiveButton, dialogClickListener)
                    .setNegativeButton(splashPopup.negativeButton, dialogClickListener);
        }

        AlertDialog alertDialog = alertDialogBuilder.create();
        // The back key and outside touches leave the dialog open, so the user must pick a button.
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        // Recorded so onResume sees a popup that is still showing and skips the whole check.
        shownDialog = alertDialog;
    }

    /**
     * Single OK button that finishes the activity; not cancelable, like the popup.
     */
    private void appClosed(String message) {
        final DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        finish();
                        break;
                }
            }
        };

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(message)
                .setPositiveButton(R.string.ok, dialogClickListener);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        shownDialog = alertDialog;
    }

    /**
     * Retry reruns the fetch, which brings this dialog back if still offline; Cancel finishes the
     * activity.
     */
    private void checkConnectionDialog() {
        final DialogInterface.OnClickListener dialogClickListener =
                (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            fetchRemoteConfigAndMove();
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            finish();
                            break;
                    }
                };

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setMessage(R.string.connection_check)
                .setPositiveButton(R.string.retry, dialogClickListener)
                .setNegativeButton(R.string.cancel, dialogClickListener);

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.setCanceledOnTouchOutside(false);
        // Once the activity is finishing, the dialog is not shown and shownDialog keeps its
        // previous value.
        if (!SplashActivity.this.isFinishing()) {
            alertDialog.show();
            shownDialog = alertDialog;
        }
    }

    /**
     * Returns true only for SUCCESS. A resolvable error shows Google's error dialog, whose cancel
     * finishes the activity; an unresolvable one returns false without a dialog.
     */
    public boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(this);
        if (status != ConnectionResult.SUCCESS) {
            if (googleApiAvailability.isUserResolvableError(status)) {
                // This request code is not matched in onActivityResult, which checks only
                // RC_SIGN_IN.
                Dialog errorDialog = googleApiAvailability.getErrorDialog(this, status, 2404, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                errorDialog.show();
                shownDialog = errorDialog;
            }
            return false;
        }
        return true;
    }

    private void continueToApp() {
        // The user is read at call time, so the call from onActivityResult after a successful
        // sign-in finds the new user and opens the home page.
        FirebaseUser currentUser = mAuth.getCurrentUser();
        updateUI(currentUser);
    }

    private void updateUI(FirebaseUser user) {
        if (user != null) {
            openHomePage();
        } else {
            // The overlay is removed before FirebaseUI takes over the screen.
            MyProgressDialog.dismissPd(getRootView());
            // Choose authentication providers
            List<AuthUI.IdpConfig> providers = Arrays.asList(
                    new AuthUI.IdpConfig.EmailBuilder().build(),
                    new AuthUI.IdpConfig.GoogleBuilder().build(),
                    new AuthUI.IdpConfig.AnonymousBuilder().build());

            // Binds each provider to its button id inside the firebase_auth_ui layout: Google,
            // email and anonymous.
            AuthMethodPickerLayout customLayout = new AuthMethodPickerLayout
                    .Builder(R.layout.firebase_auth_ui)
                    .setGoogleButtonId(R.id.google_signin)
                    .setEmailButtonId(R.id.mail_signin)
                    .setAnonymousButtonId(R.id.anonymous_signin)
                    .build();

            // Create and launch sign-in intent
            startActivityForResult(
                    AuthUI.getInstance()
                            .createSignInIntentBuilder()
                            .setAvailableProviders(providers)
                            .setAuthMethodPickerLayout(customLayout)
                            .setTheme(R.style.AppThemeFirebaseAuth)
                            .setIsSmartLockEnabled(true, true)
                            .build(),
                    RC_SIGN_IN);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // RESULT_OK re-enters continueToApp; any other result code, such as a cancelled sign-in,
        // finishes the splash.
        if (requestCode == RC_SIGN_IN) {
            // Successfully signed in
            if (resultCode == RESULT_OK) {
                continueToApp();
            } else {
                finish();
            }
        }
    }

    @Override
    protected boolean ratePopupShowable() {
        return false;
    }

    @Override
    protected boolean observeFirebaseError() {
        return false;
    }

    private void openHomePage() {
        // Finishing removes the splash from the back stack, so Back on the home page does not
        // return here.
        startActivity(new Intent(getApplicationContext(), HomePageActivity.class));
        finish();
    }
}
