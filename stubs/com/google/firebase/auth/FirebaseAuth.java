/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served, and a
 * sign-in service is not rebuilt here). It keeps the signed-in user and the accounts made in this
 * process, in memory; nothing is checked against a server. The process starts signed out.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    /** Accounts with a provider, by email. */
    final Map<String, FirebaseUser> accounts = new HashMap<>();
    private volatile FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        FirebaseUser user = currentUser;
        return user == null ? null : user.getUid();
    }

    public void signOut() {
        currentUser = null;
    }

    public Task<AuthResult> signInAnonymously() {
        currentUser = new FirebaseUser(UUID.randomUUID().toString(), null);
        return Tasks.forResult(new AuthResult());
    }

    /** Signs in to the credential's account, making it on its first use. */
    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = accounts.get(credential.email);
        if (user == null) {
            user = new FirebaseUser(UUID.randomUUID().toString(), credential.email);
            accounts.put(credential.email, user);
        }
        currentUser = user;
        return Tasks.forResult(new AuthResult());
    }
}
