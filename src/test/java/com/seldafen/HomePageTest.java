/*
 * Robolectric tests drive the home page as a user would: they sign in, wait for the credits text,
 * type into the search box, tap dropdown rows, delete tags through their dialog and press Start to
 * read which validation dialog appears. The helpers build on each other: openHomePage comes first,
 * search and addFirstResult act on its result, and orderDialog and orderWithName reuse them.
 * Device runs the main looper so that server answers and posted work land. The expected names,
 * coordinates and counts depend on the data the server calls return under test.
 */
package com.seldafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.seldafen.activities.homepage.HomePageActivity;
import com.seldafen.activities.settings.SettingsActivity;
import com.seldafen.customview.AtfiNumberPicker;
import com.seldafen.customview.AutomationTargetListView;
import com.seldafen.customview.FilterCheckBoxView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import services.model.pojo.container.PositionedContainer;

/** The home page, the tag search and starting a job. */
@RunWith(RobolectricTestRunner.class)
public class HomePageTest {

    static HomePageActivity openHomePage() {
        FirebaseAuth.getInstance().signInAnonymously();
        HomePageActivity home = Robolectric.buildActivity(HomePageActivity.class).setup().get();
        // Non-empty credits text marks that the page's first server answer has arrived, and every
        // test waits for it before acting.
        Device.until(() -> ((AppCompatTextView) home.findViewById(R.id.tv_credits)).getText().length() > 0);
        return home;
    }

    static void search(HomePageActivity home, String query) {
        AutoCompleteTextView search = home.findViewById(R.id.act_search);
        search.requestFocus();
        search.setText(query);
        // Runs 300 ms of looper time so work posted by the text change can run; results may still
        // arrive later, which is why callers wait with Device.until.
        Device.advance(300);
    }

    /** Searches and taps the first row, as the user adds a tag. */
    static void addFirstResult(HomePageActivity home, String query) {
        AutoCompleteTextView search = home.findViewById(R.id.act_search);
        // The current first row is remembered so that the wait below ends only when a new first
        // item replaces the previous search's result.
        Object before = search.getAdapter().getCount() > 0 ? search.getAdapter().getItem(0) : null;
        search(home, query);
        Device.until(() -> search.getAdapter().getCount() > 0 && search.getAdapter().getItem(0) != before);
        // The row's view is built from the adapter and clicked directly, the same as a tap on the
        // dropdown row.
        search.getAdapter().getView(0, null, (android.view.ViewGroup) search.getParent()).performClick();
    }

    static List<PositionedContainer> targets(HomePageActivity home) {
        return ((AutomationTargetListView) home.findViewById(R.id.target_list_view)).getAllTargets();
    }

    @Test
    public void homePageShowsCreditsTabsAndOpensSettings() {
        HomePageActivity home = openHomePage();
        // An anonymous user starts with 0 credits, and the pager opens on index 1 of the three
        // tabs.
        assertEquals("0", ((AppCompatTextView) home.findViewById(R.id.tv_credits)).getText().toString());
        assertEquals(3, ((TabLayout) home.findViewById(R.id.tabLayout)).getTabCount());
        assertEquals(1, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());
        home.findViewById(R.id.settings).performClick();
        // Robolectric records the started intent instead of opening the screen, so Settings is
        // checked as the next started activity.
        assertEquals(SettingsActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFillsTheDropdownAndTagsAreAddedAndRemoved() {
        HomePageActivity home = openHomePage();
        View placeholder = home.findViewById(R.id.ly_nodata);
        // The no-data placeholder shows while the target list is empty and hides once a tag is
        // added.
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        addFirstResult(home, "istan");
        assertEquals("istanbul", targets(home).get(0).hashtag.name);
        addFirstResult(home, "coffee house");
        assertTrue(targets(home).get(1).isLocation());
        // A delta of 0 means the latitude must match exactly.
        assertEquals(52.5386, targets(home).get(1).place.location.lat, 0);
        assertEquals(View.GONE, placeholder.getVisibility());

        RecyclerView tags = home.findViewById(R.id.rv_tags_);
        // Row 0 is the hashtag added first; its delete opens a dialog whose positive button
        // removes it.
        tags.getChildAt(0).findViewById(R.id.ly_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.advance(50);
        assertEquals(1, targets(home).size());
        assertTrue(targets(home).get(0).isLocation());
        // The remaining location now sits at row 0; this time the neutral button is pressed, and
        // it also removes the target.
        tags.getChildAt(0).findViewById(R.id.ly_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Device.advance(50);
        assertTrue(targets(home).isEmpty());
        assertEquals(View.VISIBLE, placeholder.getVisibility());
    }

    @Test
    public void shortQueryAsksNothingAndEmptiesTheDropdown() {
        HomePageActivity home = openHomePage();
        search(home, "trav");
        AutoCompleteTextView search = home.findViewById(R.id.act_search);
        // The wait makes sure the dropdown holds trav's three rows before the shorter query, so
        // that the dropdown emptying can be observed.
        Device.until(() -> search.getAdapter().getCount() == 3);
        // The logs are cleared so the check below sees only what the two-letter query logged.
        ShadowLog.clear();
        search(home, "tr");
        // A two-letter query empties the dropdown at once, with no wait.
        assertEquals(0, search.getAdapter().getCount());
        // No ServerImpl log line starting with "Calling" means no server call was made for "tr".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ServerImpl")) {
            assertFalse(item.msg, item.msg.startsWith("Calling"));
        }
    }

    @Test
    public void addingATagAgainShowsTagAlreadyAdded() {
        HomePageActivity home = openHomePage();
        addFirstResult(home, "coffeeshop");
        AutoCompleteTextView search = home.findViewById(R.id.act_search);
        // Pressing add again on the first row, which was already added, must raise the
        // already-added dialog and leave one target.
        search.getAdapter().getView(0, null, (android.view.ViewGroup) search.getParent()).findViewById(R.id.bt_add).performClick();
        assertEquals(home.getString(R.string.tag_already_added), Device.dialogMessage());
        assertEquals(1, targets(home).size());
    }

    @Test
    public void numberPickersClampOnceAndReportWhatTheyShow() {
        HomePageActivity home = openHomePage();
        EditText mails = orderDialog(home).findViewById(R.id.number_picker);
        mails.setText("99999999999");
        // The 11-digit value is beyond int's range; after about a second of looper time the field
        // is clamped to 10000.
        Device.advance(1100);
        assertEquals("10000", mails.getText().toString());
        // The cursor is moved and 3 s pass: a second rewrite of the text would move the selection,
        // so it staying at 1 shows the clamp ran once.
        mails.setSelection(1);
        Device.advance(3000);
        assertEquals(1, mails.getSelectionStart());

        AtfiNumberPicker picker = new AtfiNumberPicker(home);
        picker.setGranularity(5);
        // With granularity 5, stepping 98 up once reports 100, the next multiple of 5, not 103.
        picker.setValue(98);
        int[] reported = new int[1];
        picker.setOnValueChangeListener((view, oldVal, newVal) -> reported[0] = newVal);
        View up = picker.findViewById(R.id.iv_up);
        // A down touch followed by an up touch on the arrow counts as one step.
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        up.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertEquals(100, reported[0]);
    }

    /** Adds a hashtag and taps Start: the order dialog's content. */
    private static View orderDialog(HomePageActivity home) {
        addFirstResult(home, "travelph");
        // With one hashtag in place, Start opens the order dialog, whose rootView holds the name
        // field, the number picker and OK.
        home.findViewById(R.id.bt_start).performClick();
        Device.advance(50);
        return ShadowDialog.getLatestDialog().findViewById(R.id.rootView);
    }

    /** Adds a hashtag, starts and confirms the order dialog with that name. */
    private static HomePageActivity orderWithName(String name) {
        HomePageActivity home = openHomePage();
        View order = orderDialog(home);
        ((EditText) order.findViewById(R.id.et_order_name)).setText(name);
        order.findViewById(R.id.bt_ok).performClick();
        return home;
    }

    @Test
    public void startingAJobWritesItAndOpenOrdersSelectsTheOrdersTab() {
        HomePageActivity home = orderWithName("Summer");
        // After OK a job_started dialog follows, and its positive button switches the pager to the
        // orders tab, index 0.
        assertEquals(home.getString(R.string.job_started), Device.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Device.advance(50);
        assertEquals(0, ((ViewPager) home.findViewById(R.id.pager)).getCurrentItem());

        // Firestore is read back directly: exactly one job_info document holds the order name, 100
        // total orders, the current uid and the filter names profile_pick and nsfw.
        List<DocumentSnapshot> jobs = FirebaseFirestore.getInstance().collection("job_info").get().getResult().getDocuments();
        assertEquals(1, jobs.size());
        Map<String, Object> job = jobs.get(0).getData();
        assertEquals("Summer", job.get("jobName"));
        assertEquals(100, job.get("totalOrder"));
        assertEquals(FirebaseAuth.getInstance().getUid(), job.get("uid"));
        assertEquals(java.util.Arrays.asList("profile_pick", "nsfw"), job.get("filterNames"));
    }

    @Test
    public void emptyOrderNameIsRefused() {
        // A name of one space counts as empty, so the name_empty dialog shows and no job document
        // is written.
        HomePageActivity home = orderWithName(" ");
        assertEquals(home.getString(R.string.name_empty), Device.dialogMessage());
        assertTrue(FirebaseFirestore.getInstance().collection("job_info").get().getResult().getDocuments().isEmpty());
    }

    @Test
    public void validationDialogsComeInTheirOrder() {
        HomePageActivity home = openHomePage();
        View start = home.findViewById(R.id.bt_start);
        // With no target the first check fails with atleast_one_hashtag; with one hashtag the next
        // failure is add_more_hashtag.
        start.performClick();
        assertEquals(home.getString(R.string.atleast_one_hashtag), Device.dialogMessage());
        addFirstResult(home, "smallbusiness");
        start.performClick();
        assertEquals(home.getString(R.string.add_more_hashtag), Device.dialogMessage());
        // Fifteen hashtags of 10000 media each plus the one already there make 16 targets, which
        // triggers so_much_target.
        for (int i = 0; i < 15; i++) {
            targets(home).add(hashtag("h" + i, 10000));
        }
        start.performClick();
        assertEquals(home.getString(R.string.so_much_target), Device.dialogMessage());
        // Clearing subList(2, 16) leaves two targets, the second with 50000 media, and the next
        // Start reaches the filter checks.
        targets(home).subList(2, 16).clear();
        targets(home).get(1).hashtag.media_count = 50000;
        // Followers from 100 to 350 leave a gap of 250, under the 300 that JobRulesTest requires,
        // so follower_filter_conflict shows.
        filter(home, R.id.min_follow, "100");
        filter(home, R.id.max_follow, "350");
        start.performClick();
        assertEquals(home.getString(R.string.follower_filter_conflict), Device.dialogMessage());
        // A max of 400 makes the follower gap 300, which passes; following from 1000 to 1200 is a
        // gap of 200 and fails with following_filter_conflict.
        filter(home, R.id.max_follow, "400");
        filter(home, R.id.min_following, "1000");
        filter(home, R.id.max_following, "1200");
        start.performClick();
        assertEquals(home.getString(R.string.following_filter_conflict), Device.dialogMessage());
    }

    /**
     * Builds a target holding only a hashtag, whose id and name are both the given text.
     */
    static PositionedContainer hashtag(String id, int mediaCount) {
        PositionedContainer container = new PositionedContainer();
        container.hashtag = new services.model.pojo.HashTag();
        container.hashtag.id = id;
        container.hashtag.name = id;
        container.hashtag.media_count = mediaCount;
        return container;
    }

    private static void filter(HomePageActivity home, int id, String value) {
        // The filter is checked before its number field is written.
        FilterCheckBoxView filter = home.findViewById(id);
        filter.setChecked(true);
        ((EditText) filter.findViewById(R.id.number_picker)).setText(value);
    }
}
