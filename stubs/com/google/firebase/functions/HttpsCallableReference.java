/*
 * Part of the Cloud Functions replacement (see FirebaseFunctions in this folder).
 */
package com.google.firebase.functions;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

import backend.Backend;

public class HttpsCallableReference {

    private final String name;

    HttpsCallableReference(String name) {
        this.name = name;
    }

    /** Fails the task with the backend's error, as a failed callable does. */
    @SuppressWarnings("unchecked")
    public Task<HttpsCallableResult> call(Object data) {
        try {
            return Tasks.forResult(new HttpsCallableResult(Backend.answer(name, (Map<String, Object>) data)));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
