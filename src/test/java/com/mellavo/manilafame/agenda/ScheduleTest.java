/*
 * Runs the Schedule tab and the screens it opens under Robolectric, driving views the way a user
 * would and checking what they show and what is stored in Realm and preferences. setUp loads the
 * JSON content and signs a test user in; tearDown signs out and empties the user and My Schedule
 * tables so no test sees another's data. Helpers lay out a RecyclerView and key its rows by a
 * TextView's text, so assertions compare row texts in display order. Some tests swap the AsyncTask
 * executor for the held list so background work runs only when runHeld is called, which lets them
 * order tasks against screen changes.
 */
package com.mellavo.manilafame.agenda;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.manilafame.MainApp;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.company.ExhibitorProfileActivity;
import com.mellavo.manilafame.data.model.MyAgenda;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.feedback.PollFragment;
import com.mellavo.manilafame.filter.FilterActivity;
import com.mellavo.manilafame.home.MainActivity;
import com.mellavo.manilafame.survey.SurveyActivity;
import com.mellavo.manilafame.util.PreferencesWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;

import static java.util.Collections.singletonList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The Schedule tab: day tabs, exhibitors, My Schedule, the poll; content from schedule.json. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {

    /**
     * Taken once per test instance; tests write through it with setValue to change content before
     * or while a screen shows.
     */
    private final DatabaseReference content = MainApp.getContentDatabaseReference();
    /**
     * Both fields are replaced by each launch, so after a second launch they refer to the new
     * MainActivity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The content is read from the file again, so values changed by setValue in an earlier
        // test do not carry over.
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, "src/test/resources/schedule.json");
        FirebaseDatabase.reloadFromFile();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // When the sign-in task has not succeeded, the account is created instead, so each test
        // runs with a signed-in user.
        if (!auth.signInWithEmailAndPassword("sched@example.com", "secret1").isSuccessful()) {
            auth.createUserWithEmailAndPassword("sched@example.com", "secret1");
        }
    }

    @After
    public void tearDown() {
        // Signs out with no activity and an empty completion callback.
        new AuthUtils().doFirebaseSignOut(null, () -> { });
        // Both tables are emptied so a user or My Schedule entry from one test cannot show in the
        // next.
        clear(Realm.getInstance(MainApp.getUserRealmConfiguration()), User.class);
        clear(Realm.getDefaultInstance(), MyAgenda.class);
    }

    private static void clear(Realm realm, final Class<? extends RealmModel> type) {
        // Deletes the first matching row until none is left, inside one transaction.
        realm.executeTransaction(r -> {
            while (r.where(type).findFirst() != null) ((RealmObject) r.where(type).findFirst()).deleteFromRealm();
        });
        // Each Realm instance opened by the caller is closed here.
        realm.close();
    }

    private void launch() {
        // setup takes the activity through create, start and resume and makes it visible; idling
        // then runs work posted to the main thread.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idleMainLooper();
    }

    /** Page i of the tab pager shown (the schedule builds its pages anew on each start). */
    private Fragment page(int i) {
        // Index 0 is the exhibitors page and index 1 the poll, following the tab order the first
        // test checks.
        return ((FragmentStatePagerAdapter) ((ViewPager) activity.findViewById(R.id.viewpager)).getAdapter()).getItem(i);
    }

    /** The rows of a list while it shows, laid out, by the text of their view id. */
    private static Map<String, View> rows(View list, int id) {
        // Measuring with 0 (unspecified) and laying out at 480 by 4000 makes the RecyclerView
        // create child views for the rows; the tall layout lets every row of this small data set
        // be created.
        list.measure(0, 0);
        list.layout(0, 0, 480, 4000);
        Map<String, View> rows = new LinkedHashMap<>();
        // A hidden list gives an empty map; rows without the view id, such as other row types, are
        // skipped.
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < ((RecyclerView) list).getChildCount(); i++) {
            View row = ((RecyclerView) list).getChildAt(i);
            // Rows are keyed by text, so two rows with the same text keep only the later one.
            if (row.findViewById(id) != null) rows.put(((TextView) row.findViewById(id)).getText().toString(), row);
        }
        return rows;
    }

    private Map<String, View> rows(int page, int id) {
        return rows(page(page).getView().findViewById(R.id.recyclerview), id);
    }

    private List<String> texts(int page, int id) {
        return new ArrayList<>(rows(page, id).keySet());
    }

    /** The counts the poll's option rows show, in option order. */
    private List<String> pollCounts() {
        List<String> counts = new ArrayList<>();
        // Each option row is found by its label and the count is read from its description, in the
        // order rows() met them.
        for (View row : rows(1, R.id.tv_label).values()) counts.add(((TextView) row.findViewById(R.id.tv_description)).getText().toString());
        return counts;
    }

    /** Idles while the exhibitor tasks run in the background until the exhibitors page lists names. */
    private void waitForExhibitors(String... names) throws InterruptedException {
        // Allows five seconds of real time; each pass idles 100 ms of main-thread time and sleeps
        // so background tasks can finish.
        long end = System.currentTimeMillis() + 5000;
        do {
            idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        } while (!texts(0, R.id.tv_name).equals(Arrays.asList(names)) && System.currentTimeMillis() < end);
        // Reached either when the names match or at the deadline, where this fails showing the
        // list actually shown.
        assertEquals(Arrays.asList(names), texts(0, R.id.tv_name));
    }

    private void search(String text) {
        ((TextView) page(0).getView().findViewById(R.id.exhibitorSearchBox)).setText(text);
    }

    /** Opens the filters from the toolbar, taps one, goes Up and hands the result back; returns those checked at first. */
    private List<String> filter(String tap) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_filter).getActionView().performClick();
        // The toolbar click started FilterActivity for a result; the intent is captured so the
        // test can build that screen itself.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The main screen is paused and stopped as it would be while another screen covers it.
        controller.pause().stop();
        FilterActivity filters = Robolectric.buildActivity(FilterActivity.class, started.intent).setup().get();
        idleMainLooper();
        List<String> checked = new ArrayList<>();
        // Checked state is recorded before the tap, so the returned list shows what was checked
        // when the screen opened.
        for (Map.Entry<String, View> row : rows(filters.findViewById(R.id.recyclerview), R.id.tv_filterName).entrySet()) {
            CompoundButton box = row.getValue().findViewById(R.id.cb_filterCheck);
            if (box.isChecked()) checked.add(row.getKey());
            if (row.getKey().equals(tap)) box.performClick();
        }
        // Going Up is what finishes the filter screen with its result.
        shadowOf(filters).clickMenuItem(android.R.id.home);
        controller.restart().resume();
        // The filter screen's result code and intent are delivered to the main screen after it
        // resumes, matching the order a real return takes.
        shadowOf(activity).receiveResult(started.intent, shadowOf(filters).getResultCode(), shadowOf(filters).getResultIntent());
        return checked;
    }

    /** Starts the exhibitor profile asked for, checks its name and taps "+"; returns the toast. */
    private String openProfileAndTapPlus(String name) {
        // The activity started is the one the caller's row click asked for.
        ExhibitorProfileActivity profile = Robolectric.buildActivity(ExhibitorProfileActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        idleMainLooper();
        assertEquals(name, ((TextView) profile.findViewById(R.id.tv_name)).getText().toString());
        shadowOf(profile).clickMenuItem(Menu.FIRST);
        return ShadowToast.getTextOfLatestToast();
    }

    private static List<String> myAgendaNames() {
        // Reads the default Realm directly, so the result shows what is stored, not what a screen
        // displays.
        Realm realm = Realm.getDefaultInstance();
        List<String> names = new ArrayList<>();
        for (MyAgenda myAgenda : realm.where(MyAgenda.class).findAll()) names.add(myAgenda.getName());
        realm.close();
        return names;
    }

    private void openMySchedule() {
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.main_profile);
        // Idling lets the fragment switch triggered by the selection complete before the caller
        // reads the page.
        idleMainLooper();
    }

    @Test
    public void scheduleShowsItsDayTabsEachWithItsPage() throws Exception {
        launch();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Two tabs are expected, titled from the tabs node of schedule.json.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Exhibitors", tabs.getTabAt(0).getText());
        assertEquals("Poll", tabs.getTabAt(1).getText());
        // Exhibitors arrive from background work, so the list is polled rather than read at once.
        waitForExhibitors("Bamboo Works", "Weave Co");
        assertEquals("How did you hear about the show?", ((TextView) page(1).getView().findViewById(R.id.tv_question)).getText().toString());
    }

    @Test
    public void exhibitorsAreSearchedFilteredOpenedAndKeptInMySchedule() throws Exception {
        launch();
        waitForExhibitors("Bamboo Works", "Weave Co");
        // The search "weave" matches only Weave Co, regardless of letter case.
        search("weave");
        waitForExhibitors("Weave Co");
        search("");
        waitForExhibitors("Bamboo Works", "Weave Co");

        // Home and Fashion were both checked when the filters opened; tapping Fashion unchecks it,
        // so only Home's exhibitor, Bamboo Works, stays listed.
        assertEquals(Arrays.asList("Home", "Fashion"), filter("Fashion"));
        waitForExhibitors("Bamboo Works");
        assertEquals(singletonList("Home"), texts(0, R.id.tv_label));

        rows(0, R.id.tv_name).get("Bamboo Works").performClick();
        // The main screen is stopped while the profile is open, as it would be under a real
        // profile screen.
        controller.pause().stop();
        assertEquals("Added to My Schedule", openProfileAndTapPlus("Bamboo Works"));
        // The "+" tap stored a My Schedule row for the exhibitor.
        assertEquals(singletonList("Bamboo Works"), myAgendaNames());
        controller.restart().resume();
        waitForExhibitors("Bamboo Works");
        // Back on the list, the bookmark mark shows on the row for the exhibitor just added.
        assertEquals(View.VISIBLE, rows(0, R.id.tv_name).get("Bamboo Works").findViewById(R.id.iv_exhibitorBookmarked).getVisibility());

        openMySchedule();
        // My Schedule groups its entries under the exhibitor's category label.
        assertEquals(singletonList("Home"), texts(0, R.id.tv_label));
        rows(0, R.id.tv_title).get("Bamboo Works").performClick();
        // A second "+" on an exhibitor already kept removes it.
        assertEquals("Removed from My Schedule", openProfileAndTapPlus("Bamboo Works"));
        idleMainLooper();
        assertTrue(myAgendaNames().isEmpty());
        assertTrue(texts(0, R.id.tv_title).isEmpty());
        // With no entries left, My Schedule shows its empty view instead of rows.
        assertEquals(View.VISIBLE, page(0).getView().findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void theTappedNumberIsDialledOnceTheCallIsAllowed() {
        // The profile is started directly with the exhibitor id extra, without going through the
        // list.
        ExhibitorProfileActivity profile = Robolectric.buildActivity(ExhibitorProfileActivity.class,
                new Intent().putExtra("com.mellavo.eesy.EXTRA_KEY_ID", "ex1")).setup().get();
        idleMainLooper();
        profile.findViewById(R.id.tv_tel_number).performClick();
        // The first tap asks for a permission instead of dialling; Robolectric records that
        // request as a started activity.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(profile).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(profile).getLastRequestedPermission();
        // Granting the permission through the result callback is what leads to the dial intent.
        profile.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The dial intent carries the tapped number as a tel: URI.
        assertEquals("tel:02-8555-0101", shadowOf(profile).getNextStartedActivity().getData().toString());
    }

    @Test
    public void aVoteIsCountedAndTheCountsShowWithTheUsersChoice() throws Exception {
        launch();
        View submit = page(1).getView().findViewById(R.id.btn_submit);
        assertEquals(Arrays.asList("Social media", "A friend"), texts(1, R.id.tv_label));
        // Submit stays disabled until an option is chosen.
        assertFalse(submit.isEnabled());
        rows(1, R.id.tv_label).get("A friend").performClick();
        assertTrue(submit.isEnabled());
        submit.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the vote written after confirming reach the screen.
        idleMainLooper();
        // After voting, the submit button is hidden so the poll cannot be answered twice.
        assertEquals(View.GONE, submit.getVisibility());

        // The vote is stored: opened again, the poll shows the counts with the user's choice.
        launch();
        // Two votes are counted in all, one per option, so each option shows 1 of 2, which is 50%.
        assertEquals(Arrays.asList("1 (50%)", "1 (50%)"), pollCounts());
        assertTrue(((CompoundButton) rows(1, R.id.tv_label).get("A friend").findViewById(R.id.rb_option)).isChecked());
        assertEquals(View.GONE, page(1).getView().findViewById(R.id.btn_submit).getVisibility());
    }

    @Test
    public void aSessionsPollShowsItsFormEvenWhereTheEventSetsAPollImage() {
        // Points session a1 at the main poll while the cached event properties name a poll image.
        content.child("agenda/a1/pollKey").setValue("polls/main");
        // The properties are written straight into the cache that PreferencesWrapper reads.
        PreferencesWrapper.setContentProperties(RuntimeEnvironment.getApplication(), "{\"imagePoll\":\"file:///poll.png\"}");
        Bundle agenda = new Bundle();
        agenda.putString("com.mellavo.eesy.EXTRA_KEY_ID", "a1");
        Fragment poll = PollFragment.getNewInstance(agenda);
        Robolectric.buildActivity(SurveyActivity.class).setup().get().getSupportFragmentManager()
                .beginTransaction().replace(R.id.main_container, poll).commitNow();
        idleMainLooper();
        assertEquals("How did you hear about the show?", ((TextView) poll.getView().findViewById(R.id.tv_question)).getText().toString());
        // The session poll keeps its form even though the event sets a poll image.
        assertEquals(View.VISIBLE, poll.getView().findViewById(R.id.container_form).getVisibility());
    }

    @Test
    public void offlineTheScheduleShowsTheTabsCachedOnline() throws Exception {
        launch();
        // The tab title is changed and the network dropped before the second launch.
        content.child("tabs/1/title").setValue("Changed");
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        launch();
        // The tab still reads "Poll", so the second launch used the tabs cached during the first,
        // online launch.
        assertEquals("Poll", ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).getText());
        waitForExhibitors("Bamboo Works", "Weave Co");
    }

    @Test
    public void aMissingPollShowsTheEmptyView() {
        // With the poll node removed, the poll page shows the empty view and hides the form.
        content.child("polls/main").setValue(null);
        launch();
        assertEquals(View.GONE, page(1).getView().findViewById(R.id.container_form).getVisibility());
        assertEquals(View.VISIBLE, page(1).getView().findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void anExhibitorRemovedWhileMyScheduleIsOpenLeavesIt() {
        Realm realm = Realm.getDefaultInstance();
        // Seeds My Schedule with ex2 before the screen opens.
        realm.executeTransaction(r -> MyAgenda.createOrReturn(r, "ex2").setName("Weave Co"));
        realm.close();
        launch();
        openMySchedule();
        // Deleting the exhibitor while My Schedule is showing must drop the stored entry.
        content.child("info/exhibitor/ex2").setValue(null);
        idleMainLooper();
        assertTrue(myAgendaNames().isEmpty());
    }

    @Test
    public void myScheduleRefreshesItsEntriesFromTheExhibitorsAndDropsRemovedOnes() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // Seeds one entry with a stale name and one whose id has no exhibitor in the content.
            MyAgenda.createOrReturn(r, "ex2").setName("Old name");
            MyAgenda.createOrReturn(r, "gone").setName("Gone Ltd");
        });
        realm.close();
        launch();
        openMySchedule();
        // After opening, ex2's name is refreshed from the content and the entry with no exhibitor
        // is gone.
        assertEquals(singletonList("Weave Co"), myAgendaNames());
        assertEquals(singletonList("Fashion"), texts(0, R.id.tv_label));
        assertEquals(singletonList("Weave Co"), texts(0, R.id.tv_title));
    }

    @Test
    public void aTabWithoutADateAndABeaconThatIsNoObjectLeaveTheScheduleUp() {
        // A tab with no date and a beacon stored as a plain string instead of an object.
        content.child("tabs/1/date").setValue(null);
        content.child("beacons/b1").setValue("Hall A");
        launch();
        // Both tabs still show, so neither value stopped the schedule from building.
        assertEquals(2, ((TabLayout) activity.findViewById(R.id.tabs)).getTabCount());
    }

    @Test
    public void aCheckInThatSucceedsAfterTheScheduleIsLeftIsStillRecorded() {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        // The callback chain is built on a new ScheduleFragment that was never attached to an
        // activity, as after the user has left the schedule.
        new CheckInDataTaskCallback(new CheckInClickListener(new BeaconMonitorListener(new ScheduleFragment(), app, "2018-10-18"))).onSuccess();
        // The key matches the form setRegistered writes: the registered prefix followed by the
        // date key.
        assertTrue(PreferencesWrapper.getDefaultSharedPreferences(app).getBoolean("registered_2018-10-18", false));
    }

    @Test
    public void aDayWithNoStoredAgendaStopsTheSpinnerAndShowsTheEmptyViewAndCanBeLeftWhileItReads() {
        // From here on AsyncTasks are queued in held instead of running, until runHeld.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        DayScheduleFragment day = new DayScheduleFragment();
        Bundle args = new Bundle();
        // Only the start bound is given; the day's stored agenda is empty.
        args.putLong(DayScheduleFragment.EXTRA_START, 1539820800000L);
        day.setArguments(args);
        ActivityController<SurveyActivity> host = Robolectric.buildActivity(SurveyActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, day).commitNow();
        // Running the queued read lets its result reach the fragment; with nothing stored, the
        // spinner stops and the empty view shows.
        runHeld();
        assertFalse(((SwipeRefreshLayout) day.getView().findViewById(R.id.swiperefresh)).isRefreshing());
        assertEquals(View.VISIBLE, day.getView().findViewById(android.R.id.empty).getVisibility());

        // Takes the host through stop, restart, stop and destroy with no task run, then runs the
        // queued tasks after destruction; the test passes if nothing throws.
        host.pause().stop().restart().pause().stop().destroy();
        runHeld();
    }

    @Test
    public void theFiltersShowAfterALeaveBeforeTheirReadArrivesAndAfterARotation() {
        // Created and started only, then stopped before the main thread idles, so the filter read
        // completes while the screen is stopped.
        ActivityController<FilterActivity> filters = Robolectric.buildActivity(FilterActivity.class).create().start();
        filters.stop();
        idleMainLooper();
        filters.restart().resume();
        idleMainLooper();
        // recreate rebuilds the activity as a rotation would; the rows must still be Home and
        // Fashion in that order.
        filters.recreate();
        assertEquals(Arrays.asList("Home", "Fashion"), new ArrayList<>(rows(filters.get().findViewById(R.id.recyclerview), R.id.tv_filterName).keySet()));
    }

    /** Background tasks wait here until runHeld runs them on this thread. */
    private final List<Runnable> held = new ArrayList<>();

    /**
     * Runs tasks first in, first out on this thread; tasks queued while running are also run,
     * since the loop checks again, then idling delivers their results to the main thread.
     */
    private void runHeld() {
        while (!held.isEmpty()) held.remove(0).run();
        idleMainLooper();
    }

    @Test
    public void exhibitorsAreSavedWholeWhileTheListChangesAndAfterTheScreenIsLeft() {
        // Searches made before the held tasks run queue more work behind the first load.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        launch();
        search("w");
        search("");
        runHeld();
        // The content manager holds both exhibitors after all the queued work, so no save was lost
        // when the list changed.
        assertEquals(2, ((MainApp) activity.getApplication()).openContentManager().selectAllExhibitor().getCount());

        // A search deferred by a save is dropped once the box is cleared.
        content.child("info/exhibitor/ex2/boothNumber").setValue("B-4");
        // The booth change makes the exhibitors save again.
        idleMainLooper();
        search("weave");
        // Idles 1250 ms of main-thread time while the search waits behind that save; the box is
        // cleared before the held tasks run.
        idleMainLooper(1250, TimeUnit.MILLISECONDS);
        search("");
        runHeld();
        // Both exhibitors show, so the search for "weave" was not applied after the box was
        // cleared.
        assertEquals(Arrays.asList("Bamboo Works", "Weave Co"), texts(0, R.id.tv_name));

        content.child("info/exhibitor/ex2/boothNumber").setValue("B-5");
        idleMainLooper();
        // The screen is destroyed while a save from the second booth change is still queued;
        // runHeld runs it afterwards and the test passes if nothing throws.
        controller.pause().stop().destroy();
        runHeld();
    }
}
