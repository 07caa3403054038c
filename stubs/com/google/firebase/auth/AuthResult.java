/*
 * Stand-in for Firebase Authentication's sign-in result (see FirebaseAuth in this folder); the app
 * reads the signed-in user from FirebaseAuth, not from here.
 */
package com.google.firebase.auth;

public class AuthResult {
    AuthResult() {
    }
}
