/*
 * Stand-in for FirebaseUI Auth's sign-in screen (see AuthUI in this folder). It shows the app's own
 * picker layout and signs in by the button pressed: anonymously, or to the stand-in's account for
 * that provider (no password or Google account is asked for). With anonymous upgrade on, an
 * anonymous user is linked to the account, or, when the account exists already, the result is
 * ANONYMOUS_UPGRADE_MERGE_CONFLICT with the credential to sign in with.
 */
package com.firebase.ui.auth;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.List;

public class SignInStandInActivity extends AppCompatActivity {

    static final String EXTRA_PROVIDERS = "providers";
    static final String EXTRA_LAYOUT = "layout";
    static final String EXTRA_THEME = "theme";
    static final String EXTRA_UPGRADE = "anonymous_upgrade";

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        AuthMethodPickerLayout layout = (AuthMethodPickerLayout) getIntent().getSerializableExtra(EXTRA_LAYOUT);
        setContentView(layout.layoutId);
        for (AuthUI.IdpConfig provider : (List<AuthUI.IdpConfig>) getIntent().getSerializableExtra(EXTRA_PROVIDERS)) {
            findViewById(layout.buttonIds.get(provider.providerId)).setOnClickListener(v -> signIn(provider.providerId));
        }
    }

    private void signIn(String provider) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (AuthUI.ANONYMOUS.equals(provider)) {
            auth.signInAnonymously().addOnSuccessListener(this, result -> finish(RESULT_OK, new IdpResponse(null, null)));
            return;
        }
        AuthCredential credential = new AuthCredential(provider, (AuthUI.GOOGLE.equals(provider) ? "google" : "mail") + ".user@seldafen.example");
        FirebaseUser user = auth.getCurrentUser();
        if (user != null && user.isAnonymous() && getIntent().getBooleanExtra(EXTRA_UPGRADE, false)) {
            user.linkWithCredential(credential).addOnCompleteListener(this, task -> finish(task.isSuccessful() ? RESULT_OK : RESULT_CANCELED,
                    task.isSuccessful() ? new IdpResponse(null, null)
                            : new IdpResponse(new FirebaseUiException(ErrorCodes.ANONYMOUS_UPGRADE_MERGE_CONFLICT, "The account exists already"), credential)));
        } else {
            auth.signInWithCredential(credential).addOnSuccessListener(this, result -> finish(RESULT_OK, new IdpResponse(null, null)));
        }
    }

    private void finish(int resultCode, IdpResponse response) {
        setResult(resultCode, new Intent().putExtra(IdpResponse.EXTRA, response));
        finish();
    }
}
