/*
 * Holds app-wide LiveData for loading state, job lists, credits and purchases, and keeps the job
 * list in step with realtime Firestore updates. A pending-request counter drives the loading flag:
 * it becomes true when a request starts and false only when the count returns to zero. As the
 * OnUpdateListener, update either patches a matching job in place or asks the DataRefresher to
 * reload the whole list when the job is unknown.
 */
package services;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import services.model.output.BaseDocument;
import services.model.output.CreditsDocument;
import services.model.output.JobInfoDocument;
import services.model.output.JobInfoWithTagsDocument;
import services.model.pojo.container.PurchasesContainer;

public class DataRepository implements RealtimeUpdateHandler.OnUpdateListener {

    private static final String TAG = "DataRep";

    private static DataRepository instance;

    private DataRefresher dataRefresher;

    protected MutableLiveData<Boolean> loading = new MutableLiveData<>();
    protected MutableLiveData<List<JobInfoWithTagsDocument>> jobLists = new MutableLiveData<>();
    protected MutableLiveData<CreditsDocument> creditsDocumentLive = new MutableLiveData<>();

    protected MutableLiveData<PurchasesContainer> purchasesInfo = new MutableLiveData<>();

    /**
     * AtomicInteger so request starts and ends can be counted from different threads, matching
     * postValue, which also accepts background callers.
     */
    protected AtomicInteger pendingRequestCount = new AtomicInteger();

    private DataRepository() {  }

    /**
     * Only the refresher passed on the first call is kept; later calls return the same instance
     * and ignore their argument.
     */
    protected static DataRepository getInstance(DataRefresher dataRefresher) {
        if (instance == null) {
            instance = new DataRepository();
            instance.dataRefresher = dataRefresher;
        }

        return instance;
    }

    protected void incrementRequestCount() {
        int currentPendingRequestCount = pendingRequestCount.incrementAndGet();    // On start request

        // Only a positive count posts true; otherwise the count is logged and loading is left as
        // it was.
        if (currentPendingRequestCount <= 0) {
            Log.wtf(TAG, "Unexpectedly low request count after new request: " + currentPendingRequestCount);    // Log error in case count far too low
        }
        else {
            loading.postValue(true);
        }
    }

    protected void decrementRequestCount() {
        int currentPendingRequestCount = pendingRequestCount.decrementAndGet();

        // Clamps back to 0 so one extra decrement cannot offset the next request: count 0,
        // decrement gives -1, it is reset to 0, and false is not posted again.
        if (currentPendingRequestCount < 0) {
            pendingRequestCount.set(0);
            Log.wtf(TAG, "Unexpected negative request count: " + currentPendingRequestCount);    // Log error in case count below zero
        } else if (currentPendingRequestCount == 0) {    // On end request
            loading.postValue(false);
        }
    }

    protected interface DataRefresher {
        void refresh(DataType ofType);
    }

    public enum DataType {
        JOB_LIST,
    }

    @Override
    public void update(BaseDocument document) {
        if (document instanceof JobInfoDocument) {
            JobInfoDocument jobInfoDocument = (JobInfoDocument) document;

            // jobLists holds null until a list is first posted, and updates that arrive before
            // then are dropped.
            List<JobInfoWithTagsDocument> jobList = jobLists.getValue();

            if (jobList != null) {
                boolean jobInfoFound = false;
                boolean updated = false;

                // Matches on randomId and uses only the first match; updateFrom reports whether
                // anything changed.
                for (JobInfoWithTagsDocument jobInfoWithTagsDocument : jobList) {
                    if (jobInfoWithTagsDocument.randomId.equals(jobInfoDocument.randomId)) {
                        updated = jobInfoWithTagsDocument.updateFrom(jobInfoDocument);
                        jobInfoFound = true;
                        break;
                    }
                }

                // An unknown job means the list is stale, so the whole list is reloaded instead of
                // inserting the document.
                if (!jobInfoFound) {
                    dataRefresher.refresh(DataType.JOB_LIST);
                    return;
                }

                // Reposts the same list object so observers learn of the in-place change; an
                // unchanged document triggers nothing.
                if (updated) {
                    jobLists.postValue(jobList);
                }
            }
        } else if (document instanceof CreditsDocument) {
            creditsDocumentLive.postValue((CreditsDocument) document);
        }
    }

    @Override
    public void remove(BaseDocument document) {

    }
}
