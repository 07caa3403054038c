/*
 * Stand-in for Firebase Authentication's credential (see FirebaseAuth in this folder): the provider
 * and the account's email that the sign-in stand-in chose.
 */
package com.google.firebase.auth;

import java.io.Serializable;

public class AuthCredential implements Serializable {

    final String provider;
    final String email;

    public AuthCredential(String provider, String email) {
        this.provider = provider;
        this.email = email;
    }
}
