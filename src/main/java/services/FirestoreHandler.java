/*
 * Provides a process-wide holder for the Firestore instance and hands out references to the
 * job_info and credits collections, and to single documents in them by ID.
 */
package services;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;

public class FirestoreHandler {

    private static final String COLLECTION_JOB_INFO = "job_info";
    private static final String COLLECTION_CREDITS = "credits";

    private static FirestoreHandler fireStoreHandler = null;
    protected FirestoreHandler(){}

    /**
     * Only the FirebaseFirestore from the first call is stored; later arguments are ignored, so
     * the first caller decides which instance every reference comes from.
     */
    public static FirestoreHandler getInstance(FirebaseFirestore mFirebaseStore) {
        if(fireStoreHandler == null){
            fireStoreHandler = new FirestoreHandler();
            fireStoreHandler.mFirebaseStore = mFirebaseStore;
        }
        return fireStoreHandler;
    }

    protected FirebaseFirestore mFirebaseStore;

    /*
     * Accessors for collections (tables) and documents (rows)
     */

    public CollectionReference getJobInfoCollection() {
        return mFirebaseStore.collection(COLLECTION_JOB_INFO);
    }

    public CollectionReference getCreditsCollection() {
        return mFirebaseStore.collection(COLLECTION_CREDITS);
    }

    public DocumentReference getJobInfoDocumentReference(String documentId) {
        return getJobInfoCollection().document(documentId);
    }

    public DocumentReference getCreditsDocumentReference(String documentId) {
        return getCreditsCollection().document(documentId);
    }
}
