/*
 * Small in-memory replacement for Cloud Firestore (com.google.firebase:firebase-firestore is not
 * served). Documents are maps kept by path in this process; a snapshot listener hears the current
 * state when it is added and each later write, on the main thread, as the real client delivers.
 */
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final Map<String, List<EventListener<DocumentSnapshot>>> listeners = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    synchronized DocumentSnapshot read(String path) {
        Map<String, Object> data = documents.get(path);
        return new DocumentSnapshot(path, data == null ? null : new HashMap<>(data));
    }

    synchronized List<DocumentSnapshot> readCollection(String collectionPath) {
        List<DocumentSnapshot> snapshots = new ArrayList<>();
        for (String path : documents.keySet()) {
            if (path.startsWith(collectionPath + "/") && path.indexOf('/', collectionPath.length() + 1) < 0) {
                snapshots.add(read(path));
            }
        }
        return snapshots;
    }

    synchronized void write(String path, Map<String, Object> data) {
        documents.put(path, new HashMap<>(data));
        List<EventListener<DocumentSnapshot>> pathListeners = listeners.get(path);
        if (pathListeners != null) {
            for (EventListener<DocumentSnapshot> listener : pathListeners) {
                deliver(path, listener);
            }
        }
    }

    synchronized ListenerRegistration listen(String path, EventListener<DocumentSnapshot> listener) {
        List<EventListener<DocumentSnapshot>> pathListeners = listeners.get(path);
        if (pathListeners == null) {
            pathListeners = new ArrayList<>();
            listeners.put(path, pathListeners);
        }
        pathListeners.add(listener);
        deliver(path, listener);
        return () -> {
            synchronized (FirebaseFirestore.this) {
                listeners.get(path).remove(listener);
            }
        };
    }

    /** Hands the document as it is now to the listener on the main thread, unless it was removed by then. */
    private void deliver(String path, EventListener<DocumentSnapshot> listener) {
        DocumentSnapshot snapshot = read(path);
        mainHandler.post(() -> {
            boolean registered;
            synchronized (FirebaseFirestore.this) {
                registered = listeners.get(path).contains(listener);
            }
            if (registered) {
                listener.onEvent(snapshot, null);
            }
        });
    }
}
