/*
 * Stand-in for FirebaseUI Auth's custom picker layout (see AuthUI in this folder): the app's layout
 * and the id of each provider's button in it.
 */
package com.firebase.ui.auth;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class AuthMethodPickerLayout implements Serializable {

    final int layoutId;
    final Map<String, Integer> buttonIds = new HashMap<>();

    private AuthMethodPickerLayout(int layoutId) {
        this.layoutId = layoutId;
    }

    public static class Builder {
        private final AuthMethodPickerLayout layout;

        public Builder(int layoutId) {
            layout = new AuthMethodPickerLayout(layoutId);
        }

        public Builder setGoogleButtonId(int id) {
            layout.buttonIds.put(AuthUI.GOOGLE, id);
            return this;
        }

        public Builder setEmailButtonId(int id) {
            layout.buttonIds.put(AuthUI.EMAIL, id);
            return this;
        }

        public Builder setAnonymousButtonId(int id) {
            layout.buttonIds.put(AuthUI.ANONYMOUS, id);
            return this;
        }

        public AuthMethodPickerLayout build() {
            return layout;
        }
    }
}
