/*
 * Part of the in-memory Cloud Firestore replacement (see FirebaseFirestore in this folder). The
 * replacement has no security rules, so it never reports an error; the type is what listeners take.
 */
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {

    public enum Code {
        PERMISSION_DENIED
    }

    private Code code;

    public Code getCode() {
        return code;
    }
}
