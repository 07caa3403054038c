/*
 * Replacement for Cloud Functions for Firebase (com.google.firebase:firebase-functions is not
 * served, and the app's own backend cannot be had): each callable is answered in this process by
 * backend.Backend, from its input and the Firestore replacement's state.
 */
package com.google.firebase.functions;

public class FirebaseFunctions {

    private static FirebaseFunctions instance;

    public static synchronized FirebaseFunctions getInstance() {
        if (instance == null) {
            instance = new FirebaseFunctions();
        }
        return instance;
    }

    public HttpsCallableReference getHttpsCallable(String name) {
        return new HttpsCallableReference(name);
    }

    /** Calls are answered in this process, so there is no emulator to point at. */
    public void useFunctionsEmulator(String origin) {
    }
}
