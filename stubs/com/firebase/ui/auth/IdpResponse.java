/*
 * Stand-in for FirebaseUI Auth's sign-in response (see AuthUI in this folder), carried in the
 * result intent of SignInStandInActivity.
 */
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.auth.AuthCredential;

import java.io.Serializable;

public class IdpResponse implements Serializable {

    static final String EXTRA = "idp_response";

    private final FirebaseUiException error;
    private final AuthCredential credentialForLinking;

    IdpResponse(FirebaseUiException error, AuthCredential credentialForLinking) {
        this.error = error;
        this.credentialForLinking = credentialForLinking;
    }

    /** Null when the user backed out. */
    public static IdpResponse fromResultIntent(Intent data) {
        return data == null ? null : (IdpResponse) data.getSerializableExtra(EXTRA);
    }

    public FirebaseUiException getError() {
        return error;
    }

    public AuthCredential getCredentialForLinking() {
        return credentialForLinking;
    }
}
