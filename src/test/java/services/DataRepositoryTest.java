/*
 * Tests how DataRepository takes in live job and credit documents and keeps its pending-request
 * count, and how JobInfoDocument merges updates and stores filters. Each repository test builds a
 * fresh repository whose refresh callback appends every requested DataType to refreshes. Before
 * reading LiveData after an update, the tests idle the main looper, so that work queued there has
 * run.
 */
package services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import services.model.output.CreditsDocument;
import services.model.output.JobInfoDocument;
import services.model.output.JobInfoWithTagsDocument;
import services.model.pojo.FilterData;

/** The rules that the orders tab rests on: how live job documents update the list, and the loading count. */
@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {

    /**
     * Records the refresh requests in order; comparing it with a one-element list proves exactly
     * one was asked for.
     */
    private final List<DataRepository.DataType> refreshes = new ArrayList<>();

    private DataRepository repository() {
        // Clears the static instance so that getInstance builds a repository with this test's
        // recorder.
        ReflectionHelpers.setStaticField(DataRepository.class, "instance", null);
        return DataRepository.getInstance(refreshes::add);
    }

    /**
     * A job that is not done, cancelled or timed out, with a 1000 ms timeout and zero counts; such
     * a job counts as running.
     */
    private static JobInfoWithTagsDocument job(String id) {
        JobInfoWithTagsDocument job = new JobInfoWithTagsDocument();
        job.randomId = id;
        job.isDone = false;
        job.isCancelled = false;
        job.isTimeout = false;
        job.timeOut = 1000L;
        job.foundPreviously = 0;
        job.foundSearch = 0;
        return job;
    }

    @Test
    public void liveDocumentsUpdateKnownJobsAndAnUnknownOneAsksForTheList() {
        DataRepository repository = repository();
        JobInfoWithTagsDocument listed = job("a");
        repository.jobLists.setValue(Collections.singletonList(listed));
        JobInfoDocument changed = job("a");
        changed.foundSearch = 7;
        // Same randomId "a" with foundSearch 7: the listed entry takes the 7, and a known id asks
        // for no refresh.
        repository.update(changed);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, (int) repository.jobLists.getValue().get(0).foundSearch);
        assertTrue(refreshes.isEmpty());

        // Id "b" is not listed, so exactly one JOB_LIST refresh follows, checked with no idle, so
        // it is asked for within update().
        repository.update(job("b"));
        assertEquals(Collections.singletonList(DataRepository.DataType.JOB_LIST), refreshes);

        CreditsDocument credits = new CreditsDocument();
        // assertSame shows the credits document is stored as given, not copied.
        repository.update(credits);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(credits, repository.creditsDocumentLive.getValue());
    }

    @Test
    public void loadingLastsWhileRequestsArePendingAndTheCountNeverGoesBelowZero() {
        DataRepository repository = repository();
        // Two up and one down leaves 1, so loading stays true; the next down reaches 0 and loading
        // turns false.
        repository.incrementRequestCount();
        repository.incrementRequestCount();
        repository.decrementRequestCount();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(repository.loading.getValue());
        repository.decrementRequestCount();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(repository.loading.getValue());
        // A third down stays at 0, so the next request counts from 0 to 1 and turns loading on
        // again.
        repository.decrementRequestCount();
        assertEquals(0, repository.pendingRequestCount.get());
        repository.incrementRequestCount();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(repository.loading.getValue());
    }

    @Test
    public void jobDocumentCopiesOnlyFromItsOwnIdAndReportsChanges() {
        JobInfoDocument mine = job("a");
        JobInfoDocument other = job("b");
        other.foundSearch = 5;
        // Another id is ignored: false, and foundSearch stays 0 although the other has 5.
        assertFalse(mine.updateFrom(other));
        assertEquals(0, (int) mine.foundSearch);
        // Equal values from the same id report no change.
        assertFalse(mine.updateFrom(job("a")));
        JobInfoDocument ended = job("a");
        ended.isCancelled = true;
        ended.jobEndedAt = new Date();
        // A cancellation with an end date reports a change, and the job no longer runs.
        assertTrue(mine.updateFrom(ended));
        assertTrue(mine.isCancelled);
        assertFalse(mine.isRunning());
        assertTrue(job("c").isRunning());
    }

    @Test
    public void jobDocumentKeepsFiltersAsPairs() {
        JobInfoDocument job = job("a");
        // addFilters appends, so the second call's pair lands at index 1; saveFilters replaces the
        // whole list, leaving one.
        job.addFilters(Arrays.asList(new FilterData("min_follow", "100")));
        job.addFilters(Arrays.asList(new FilterData("nsfw", "true")));
        List<FilterData> filters = job.getFilters();
        assertEquals(2, filters.size());
        assertEquals("nsfw", filters.get(1).filterName);
        assertEquals("true", filters.get(1).filterValue);
        job.saveFilters(Collections.singletonList(new FilterData("max_follow", "900")));
        assertEquals("900", job.getFilters().get(0).filterValue);
        assertEquals(1, job.getFilters().size());
    }
}
