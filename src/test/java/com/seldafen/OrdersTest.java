/*
 * Tests the orders list on the home page against jobs started through the app's own server
 * functions, then edits job_info documents in Firestore directly and checks that the rows follow.
 * openWithJobs must run first in each test: it signs in anonymously, starts each named job, opens
 * HomePageActivity and sets the home and orders fields that the row, text and jobId helpers read.
 * The tests cover progress and colour updates, expanding a row, pull-to-refresh, the empty state,
 * cancelling through the dialog and the server, and downloading a result once storage permission
 * is granted.
 */
package com.seldafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seldafen.activities.homepage.HomePageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;

import services.model.input.JobStartServiceInput;
import services.model.output.JobInfoDocument;
import services.model.pojo.FilterData;

/** The orders tab follows the user's jobs, cancels them and downloads their results. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /**
     * Both fields are set by openWithJobs; the row and jobId helpers throw NullPointerException if
     * orders is still null.
     */
    private HomePageActivity home;
    private RecyclerView orders;

    /** Starts the jobs through the app's server functions, then opens the home page. */
    private void openWithJobs(String... names) {
        FirebaseAuth.getInstance().signInAnonymously();
        for (String name : names) {
            startJob(name);
        }
        // setup() runs create, start and resume, so the list starts loading the signed-in user's
        // jobs.
        home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // The assignment inside the condition repeats the lookup on every check until the view
        // exists. The adapter count and the laid-out child count must both match, because rows are
        // read through getChildAt.
        Device.until(() -> (orders = home.findViewById(R.id.rv_orders)) != null
                && orders.getAdapter().getItemCount() == names.length && orders.getChildCount() == names.length);
    }

    /**
     * Returns the job reported by the callback. Every job asks for 100 mails with one travel tag
     * and two filters, and the expand and progress assertions rely on these values.
     */
    private static JobInfoDocument startJob(String name) {
        JobStartServiceInput input = new JobStartServiceInput();
        input.jobName = name;
        input.mailCount = 100;
        input.tag = Arrays.asList(HomePageTest.hashtag("travel", 612000000));
        input.filters = Arrays.asList(new FilterData("min_follow", "100"), new FilterData("profile_pick", "true"));
        // A one-element array lets the lambda store the result, because captured locals must be
        // effectively final.
        JobInfoDocument[] started = new JobInfoDocument[1];
        App.getInstance().getServerFunction().startJobService(input, job -> started[0] = job);
        Device.until(() -> started[0] != null);
        // Moves time on after each start; the first test expects the later job, Second, at row 0.
        Device.advance(5);
        return started[0];
    }

    /**
     * Rows are indexed by layout position, which matches the adapter position only while every row
     * is laid out, and openWithJobs waits for that.
     */
    private View row(int position) {
        return orders.getChildAt(position);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private DocumentReference jobDocument(String jobId) {
        return FirebaseFirestore.getInstance().collection("job_info").document(jobId);
    }

    /**
     * The randomId of the order at that adapter position is the id of its job_info document.
     */
    private String jobId(int position) {
        return ((com.seldafen.adapters.OrderListAdapter) orders.getAdapter()).getOrders().get(position).randomId;
    }

    @Test
    public void ordersFollowTheServerAndExpandToTheirTagsAndFilters() {
        openWithJobs("First", "Second");
        assertEquals("Second", text(row(0), R.id.orderName));
        // Row 1 is First; a new job shows 0 found over the 100 mails requested.
        assertEquals("0 / 100", text(row(1), R.id.mailCountProgress));

        // The current data is read and written back whole with set, so only the three fields put
        // here change.
        Map<String, Object> job = jobDocument(jobId(1)).get().getResult().getData();
        job.put("foundSearch", 30);
        job.put("foundPreviously", 10);
        job.put("isDone", true);
        jobDocument(jobId(1)).set(job);
        // Progress is foundSearch plus foundPreviously: 30 + 10 = 40, over the 100 requested.
        Device.until(() -> text(row(1), R.id.mailCountProgress).equals("40 / 100"));
        // isDone true is expected to switch the left strip to the done colour and hide the stop
        // button.
        assertEquals(ContextCompat.getColor(home, R.color.order_done), ((ColorDrawable) row(1).findViewById(R.id.view_left).getBackground()).getColor());
        assertEquals(View.GONE, row(1).findViewById(R.id.stop_bt).getVisibility());

        // Tapping the top part expands the row; the 500 ms advance lets the expansion finish
        // before ly_bottom is checked.
        row(1).findViewById(R.id.ly_top).performClick();
        Device.advance(500);
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.ly_bottom).getVisibility());
        assertEquals("travel", text(row(1), R.id.top_text));
        // The min_follow filter is shown under the follow_limit_min label, with its value as
        // given.
        assertEquals(home.getString(R.string.follow_limit_min), text(row(1), R.id.filterName));
        assertEquals("100", text(row(1), R.id.filterValue));

        startJob("Third");
        // The listener is read from the private mListener field, so the refresh runs without a
        // swipe gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(home.findViewById(R.id.swiperefresh), "mListener").onRefresh();
        Device.until(() -> orders.getAdapter().getItemCount() == 3);
    }

    @Test
    public void noJobsShowTheEmptyState() {
        // With no names, no jobs are started before the page opens.
        openWithJobs();
        Device.until(() -> home.findViewById(R.id.tv_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void stoppingAJobCancelsItOnTheServerAndTheRow() {
        openWithJobs("Only");
        row(0).findViewById(R.id.stop_bt).performClick();
        // Stopping asks for confirmation with the job_cancel message before anything is sent.
        assertEquals(home.getString(R.string.job_cancel), Device.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, the row hides its stop button and turns to the cancelled
        // colour, and the server document gets isCancelled true and a Long jobEndedAt.
        Device.until(() -> row(0).findViewById(R.id.stop_bt).getVisibility() == View.GONE);
        assertEquals(ContextCompat.getColor(home, R.color.order_cancelled), ((ColorDrawable) row(0).findViewById(R.id.view_left).getBackground()).getColor());
        Map<String, Object> job = jobDocument(jobId(0)).get().getResult().getData();
        assertEquals(true, job.get("isCancelled"));
        assertTrue(job.get("jobEndedAt") instanceof Long);
    }

    @Test
    public void cancellingAnUnknownJobFailsWithTheServersError() {
        openWithJobs();
        // The answer starts non-null, so assertNull later proves the callback ran and passed null.
        JobInfoDocument[] answer = {new JobInfoDocument()};
        App.getInstance().getServerFunction().jobCancelService("missing", job -> answer[0] = job);
        // No error handler is given, so the failure appears as a dialog carrying the server's
        // message.
        assertEquals("Unknown job missing", Device.dialogMessage());
        assertNull(answer[0]);
    }

    @Test
    public void downloadAsksForStorageThenFetchesTheChosenFormat() {
        openWithJobs("Report");
        View download = row(0).findViewById(R.id.download_view);
        download.performClick();
        // Without storage permission, the click only requests it, with code 112, and shows no
        // format dialog.
        assertEquals(112, shadowOf(home).getLastRequestedPermission().requestCode);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant and the callback are both needed: the grant makes later permission checks
        // pass, and the callback with code 112 opens the format list.
        home.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        AlertDialog formats = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 is expected to be the xlsx format, as the request URI checked below ends in
        // .xlsx.
        formats.getListView().performItemClick(null, 1, 1);
        DownloadManager downloads = (DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE);
        Device.until(() -> shadowOf(downloads).getRequestCount() == 1);
        DownloadManager.Request request = shadowOf(downloads).getRequest(0);
        // The URI ends with the job id, the chosen extension and the alt=media query, and the file
        // is saved under a Seldafen folder using the job's name.
        assertTrue(shadowOf(request).getUri().toString().endsWith(jobId(0) + ".xlsx?alt=media"));
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Seldafen/Report.xlsx"));
        // The download view's private flags show that it has left the downloading state and is
        // resetting.
        assertEquals(false, ReflectionHelpers.getField(download, "isDownloading"));
        assertEquals(true, ReflectionHelpers.getField(download, "isResetting"));
    }
}
