/*
 * Stand-in for FirebaseUI Auth (com.firebaseui:firebase-ui-auth needs firebase-auth, which is not
 * served). Its sign-in intent opens SignInStandInActivity, which shows the app's own picker layout.
 */
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.FirebaseApp;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class AuthUI {

    static final String EMAIL = "password";
    static final String GOOGLE = "google.com";
    static final String ANONYMOUS = "anonymous";

    private static final AuthUI INSTANCE = new AuthUI();

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig implements Serializable {
        final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig(EMAIL);
            }
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig(GOOGLE);
            }
        }

        public static class AnonymousBuilder {
            public IdpConfig build() {
                return new IdpConfig(ANONYMOUS);
            }
        }
    }

    public static class SignInIntentBuilder {
        private final Intent intent = new Intent(FirebaseApp.getInstance().getApplicationContext(), SignInStandInActivity.class);

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            // Unlike FirebaseUI, which throws on a provider given twice or on anonymous as the
            // only provider, this stub accepts any list.
            intent.putExtra(SignInStandInActivity.EXTRA_PROVIDERS, new ArrayList<>(providers));
            return this;
        }

        public SignInIntentBuilder setAuthMethodPickerLayout(AuthMethodPickerLayout layout) {
            intent.putExtra(SignInStandInActivity.EXTRA_LAYOUT, layout);
            return this;
        }

        public SignInIntentBuilder setTheme(int theme) {
            intent.putExtra(SignInStandInActivity.EXTRA_THEME, theme);
            return this;
        }

        public SignInIntentBuilder enableAnonymousUsersAutoUpgrade() {
            intent.putExtra(SignInStandInActivity.EXTRA_UPGRADE, true);
            return this;
        }

        /** There is no credential store here, so Smart Lock has nothing to offer. */
        public SignInIntentBuilder setIsSmartLockEnabled(boolean enableCredentials, boolean enableHints) {
            return this;
        }

        public Intent build() {
            return intent;
        }
    }
}
