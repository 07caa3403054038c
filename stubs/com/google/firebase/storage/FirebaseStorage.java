/*
 * Replacement for Cloud Storage for Firebase (com.google.firebase:firebase-storage is not served):
 * a reference gives the download address of its path in the project's bucket.
 */
package com.google.firebase.storage;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }
}
