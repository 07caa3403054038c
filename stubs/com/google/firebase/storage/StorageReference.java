/*
 * Part of the Cloud Storage replacement (see FirebaseStorage in this folder).
 */
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

public class StorageReference {

    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    public Task<Uri> getDownloadUrl() {
        if (path.isEmpty()) {
            return Tasks.forException(new IllegalArgumentException("The root of the bucket has no download URL"));
        }
        // Unlike Firebase, which asks the server, this builds the address locally, so it succeeds
        // even for missing objects.
        return Tasks.forResult(Uri.parse("https://firebasestorage.googleapis.com/v0/b/"
                + FirebaseApp.getInstance().getOptions().getStorageBucket() + "/o/" + Uri.encode(path) + "?alt=media"));
    }
}
