/*
 * Stand-in for Firebase Authentication's user (see FirebaseAuth in this folder): a user id, and
 * for an account with a provider its email; an anonymous user has none.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private String email;

    FirebaseUser(String uid, String email) {
        this.uid = uid;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public boolean isAnonymous() {
        return email == null;
    }

    /** Gives this user the credential's account, keeping its uid; fails when that account exists. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        synchronized (auth) {
            if (auth.accounts.containsKey(credential.email)) {
                return Tasks.forException(new IllegalStateException("An account already exists for " + credential.email));
            }
            email = credential.email;
            auth.accounts.put(email, this);
        }
        return Tasks.forResult(new AuthResult());
    }
}
