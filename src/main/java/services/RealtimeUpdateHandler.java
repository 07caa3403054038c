/*
 * Keeps one Firestore snapshot listener per document path and caches the latest decoded document
 * for each. initializeHandlerFor attaches the listener. Each snapshot is converted by Jackson into
 * the requested BaseDocument subclass, cached, and passed to the single OnUpdateListener. A
 * missing document triggers remove and clears its cache entry. getObject reads the cache, and
 * removeHandlerFor detaches a listener so its path can be registered again.
 */
package services;

import android.util.Log;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.HashMap;

import services.model.output.BaseDocument;

public class RealtimeUpdateHandler {

    private static RealtimeUpdateHandler instance;

    public interface OnUpdateListener {
        void update(BaseDocument baseDocument);
        void remove(BaseDocument baseDocument);
    }

    private OnUpdateListener onUpdateListener;

    /**
     * Both maps are keyed by DocumentReference.getPath(), for example "job_info/abc", so two
     * references to the same document share one entry.
     */
    private HashMap<String, BaseDocument> objectHashMap = new HashMap<>();
    private HashMap<String, ListenerRegistration> listenerRegistrationHashMap = new HashMap<>();

    /**
     * getInstance configures this mapper to skip nulls when serializing; convertValue maps the
     * snapshot's field map directly onto the target class.
     */
    private ObjectMapper objectMapper = new ObjectMapper();

    private RealtimeUpdateHandler() {

    }

    public static RealtimeUpdateHandler getInstance() {
        if (instance == null) {
            instance = new RealtimeUpdateHandler();
            instance.objectMapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
        }

        return instance;
    }

    /**
     * Only one listener is held: setting another replaces it, and null stops delivery while the
     * cache keeps updating.
     */
    public void setOnUpdateListener(OnUpdateListener onUpdateListener) {
        this.onUpdateListener = onUpdateListener;
    }

    /**
     * Registering a path that is already registered does nothing, even with a different class, so
     * the first class decides how that path is decoded.
     */
    public <T extends BaseDocument> void initializeHandlerFor(DocumentReference documentReference, Class<T> tClass) {
        if (listenerRegistrationHashMap.containsKey(documentReference.getPath()))
            return;

        ListenerRegistration listenerRegistration = documentReference.addSnapshotListener(new RealtimeEventListener<>(documentReference.getPath(), tClass));
        listenerRegistrationHashMap.put(documentReference.getPath(), listenerRegistration);
    }

    /**
     * The cached object stays in objectHashMap, so getObject can still return the last value after
     * the listener is removed.
     */
    public <T extends BaseDocument> void removeHandlerFor(DocumentReference documentReference, Class<T> tClass) {
        if (listenerRegistrationHashMap.containsKey(documentReference.getPath())) {
            // Drop the entry so the handler can be initialized again later
            ListenerRegistration listenerRegistration = listenerRegistrationHashMap.remove(documentReference.getPath());
            listenerRegistration.remove();
        }
    }

    /**
     * Returns null when nothing is cached, for example before the first snapshot arrives or after
     * a deletion; the cast throws ClassCastException if the path was cached as a different class.
     */
    public <T extends BaseDocument> T getObject(DocumentReference documentReference, Class<T> tClass) {
        if (objectHashMap.containsKey(documentReference.getPath())) {
            return tClass.cast(objectHashMap.get(documentReference.getPath()));
        }

        return null;
    }

    private class RealtimeEventListener<T extends BaseDocument> implements EventListener<DocumentSnapshot> {

        private Class<T> tClass;
        private String path;
        private static final String TAG = "RealtimeEventListener";

        public RealtimeEventListener(String path, Class<T> tClass) {
            this.path = path;
            this.tClass = tClass;
        }

        @Override
        public void onEvent(@Nullable DocumentSnapshot snapshot, @Nullable FirebaseFirestoreException e) {
            // Only PERMISSION_DENIED clears the cached object. The path stays registered, so
            // initializeHandlerFor will not attach a new listener until removeHandlerFor runs.
            if (e != null) {
                Log.w(TAG + path, "Listen failed.", e);

                if (e.getCode() == FirebaseFirestoreException.Code.PERMISSION_DENIED) {    // If permission denied
                    objectHashMap.remove(path);
                }

                return;
            }

            if (snapshot != null && snapshot.exists()) {
                Log.d(TAG + path, "Current data: " + snapshot.getData());

                T object = objectMapper.convertValue(snapshot.getData(), tClass);
                objectHashMap.put(path, object);

                if (onUpdateListener != null) {
                    // Passes the object just cached, so listeners get the same instance that
                    // getObject returns.
                    onUpdateListener.update(objectHashMap.get(path));
                }
            } else {
                Log.d(TAG + path, "Current data: null");

                // Notifies before clearing so the listener receives the last cached object, which
                // is null if no snapshot of the document was ever cached.
                if (onUpdateListener != null) {
                    onUpdateListener.remove(objectHashMap.get(path));
                }

                objectHashMap.remove(path);
            }
        }
    }
}
