/*
 * Robolectric tests that drive MainActivity against content loaded from home.json while a test
 * account is signed in. setUp reloads the database, signs out and then signs in again, creating
 * the account if sign-in fails; tearDown signs out and deletes every stored User, so each test
 * starts with the same user state. Tests write to the content reference before launching, launch
 * through launch(), and switch tabs with open(). Later writes to lastupdate timestamps check that
 * cached features and properties are read again only when their timestamp changes.
 */
package com.mellavo.manilafame.home;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.messaging.FirebaseMessaging;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.manilafame.MainApp;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.agenda.ScheduleFragment;
import com.mellavo.manilafame.authentication.LoginActivity;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.info.InformationFragment;
import com.mellavo.manilafame.map.VenueMapFragment;
import com.mellavo.manilafame.photo.PBCameraActivity;
import com.mellavo.manilafame.profile.ProfileFragment;
import com.mellavo.manilafame.util.PreferencesWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The home screen of a signed-in user, its content from home.json. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application, used here for resources, preferences and system services.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Assigned in setUp after the reload, so the tests' writes go into the freshly loaded data.
     */
    private DatabaseReference content;

    @Before
    public void setUp() {
        // The file property is set before the reload, and the content reference is fetched only
        // after it.
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, "src/test/resources/home.json");
        FirebaseDatabase.reloadFromFile();
        content = MainApp.getContentDatabaseReference();
        // Clears any user left signed in, so the sign-in below starts from no session.
        signOut();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // If sign-in fails, the account is created instead. Later code, such as the organizer
        // write in the feature-flag test, reads getCurrentUser().getUid() and so needs a user to
        // be signed in either way.
        if (!auth.signInWithEmailAndPassword("home@example.com", "secret1").isSuccessful()) {
            auth.createUserWithEmailAndPassword("home@example.com", "secret1");
        }
    }

    @After
    public void tearDown() {
        signOut();
        Realm realm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        realm.executeTransaction(new Realm.Transaction() {
            @Override public void execute(Realm realm) {
                // The results are copied into a list first, because deleting from a live Realm
                // result while iterating it would change the collection under the loop.
                for (User user : new ArrayList<>(realm.where(User.class).findAll())) user.deleteFromRealm();
            }
        });
        // Closes the instance opened by getInstance above.
        realm.close();
    }

    /** Signs out through AuthUtils, which first drops the auth-state listeners of every screen still open. */
    private static void signOut() {
        // The listener is empty because the tests only need the signed-out state, not a screen
        // after logout.
        new AuthUtils().doFirebaseSignOut(null, new AuthUtils.OnSignOutListener() {
            @Override public void onPostLogout() {
            }
        });
    }

    private static ActivityController<MainActivity> launch() {
        // setup() takes the activity through create, start and resume. The idle that follows runs
        // the work posted during those steps before any view is read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleMainLooper();
        return controller;
    }

    /** Taps the bottom navigation item (0: none); returns the tab's fragment then shown. */
    private static Fragment open(MainActivity activity, int item) {
        // Item 0 skips the tap, so open(activity, 0) only reports the fragment already shown.
        if (item != 0) ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(item);
        idleMainLooper();
        // Read after idling, so a fragment change committed for the selection has already been
        // applied.
        return activity.getSupportFragmentManager().findFragmentById(R.id.navigation_container);
    }

    /** Lets Picasso load in the background (its retry and batch delays run on the looper clock) until done or the time is up. */
    private static void idleUntil(long millis, BooleanSupplier done) throws InterruptedException {
        // Each pass advances the looper clock by 100 ms and then sleeps 10 ms of real time for
        // background threads. The loop stops when done is true or the deadline passes. On timeout
        // it returns silently and leaves the failure to the caller's assertion. With a supplier
        // that is always false (as in the last test), it simply waits the whole time.
        for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void homeTintsBarsOpensEachTabAndReselectsItAfterTheCamera() {
        ActivityController<MainActivity> controller = launch();
        MainActivity activity = controller.get();
        // Both colours are expected from home.json. The next test shows that the toolbar follows
        // primaryColor and the status bar keeps the secondary value.
        assertEquals(Color.parseColor("#445566"), activity.getWindow().getStatusBarColor());
        assertEquals(Color.parseColor("#112233"), ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        // With no tap, the schedule is the starting tab; its second tab title comes from the
        // content's agenda.
        assertTrue(open(activity, 0) instanceof ScheduleFragment);
        assertEquals("Day 2", ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(1).getText());

        assertTrue(open(activity, R.id.main_info) instanceof InformationFragment);
        assertTrue(open(activity, R.id.main_maps) instanceof VenueMapFragment);
        assertEquals("Hall A", ((TextView) activity.findViewById(R.id.tv_single_venue)).getText().toString());
        assertTrue(open(activity, R.id.main_profile) instanceof ProfileFragment);

        // The camera item starts PBCameraActivity instead of swapping fragments.
        open(activity, R.id.main_camera);
        assertEquals(PBCameraActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // After a round trip through the activity lifecycle, the tab selected before the camera
        // (Profile) is shown again, and the navigation selection is Profile rather than the camera
        // item.
        controller.pause().stop().restart().resume();
        assertTrue(open(activity, 0) instanceof ProfileFragment);
        assertEquals(R.id.main_profile, ((BottomNavigationView) activity.findViewById(R.id.navigation)).getSelectedItemId());
    }

    @Test
    public void aBadColourKeepsTheThemeOnesAndARefusedReadOrOfflineTheHomeIsBuiltWithTheStoredOnes() {
        // A value Color.parseColor cannot read; the toolbar must keep the theme colour instead of
        // failing.
        content.child("color/primaryColor").setValue("dark blue");
        MainActivity activity = launch().get();
        assertEquals(context.getResources().getColor(R.color.primaryColor), ((ColorDrawable) activity.findViewById(R.id.toolbar).getBackground()).getColor());
        // Refuses reads of this event's own color node (the path begins with the stored event
        // code); the home must still show the schedule.
        FirebaseDatabase.deny(PreferencesWrapper.getEventCode(context) + "/color");
        assertTrue(open(launch().get(), 0) instanceof ScheduleFragment);

        // A null active network makes the device appear offline.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        content.child("color/secondaryColor").setValue("#000000");
        // Built without the idle used by launch(): the schedule is already present, so the home
        // does not wait for data. After idling, the status bar still has the stored #445566 and
        // not the #000000 written while offline.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.navigation_container) instanceof ScheduleFragment);
        idleMainLooper();
        assertEquals(Color.parseColor("#445566"), activity.getWindow().getStatusBarColor());
    }

    /** The Info tab's item titles as its list shows them. */
    private static List<String> infoItems() {
        // A new activity for each call, so the titles reflect the content at the time of the call.
        MainActivity activity = launch().get();
        open(activity, R.id.main_info);
        ListView list = activity.findViewById(R.id.listView);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each row is built from the adapter with no recycled view and read from its label.
            // This gives the titles as shown without laying out the list.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_label)).getText().toString());
        }
        return titles;
    }

    @Test
    public void infoItemsFollowTheFeatureFlagsAndQuestionsNeedAnOrganizer() {
        String experts = context.getString(R.string.navigation_speaker);
        // A user who is not an organizer sees two items.
        assertEquals(Arrays.asList("Tell us", experts), infoItems());

        // Marks the current user as organizer under users/admin/<uid>. That alone adds "Ask" on
        // the next launch.
        FirebaseDatabase.getInstance().getReference("users/admin/" + FirebaseAuth.getInstance().getCurrentUser().getUid())
                .setValue(Collections.singletonMap("isOrganizer", true));
        // Same lastupdate: the cached features are applied again, not the changed ones.
        content.child("features/infoSettings/survey/title").setValue("Survey");
        assertEquals(Arrays.asList("Tell us", experts, "Ask"), infoItems());

        // A new features timestamp makes the changed survey title appear.
        content.child("lastupdate/features/updateTimestamp").setValue(2);
        assertEquals(Arrays.asList("Survey", experts, "Ask"), infoItems());
    }

    @Test
    public void theRatePromptWaitsForTheHomeOfASignedInUser() {
        content.child("properties/willRateEESY").setValue(true);
        // setUp signed the user in; signing out here leaves the first launch with no user, and it
        // must show no dialog.
        signOut();
        launch();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // Signs in through the login form with the account from setUp.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.input_email)).setText("home@example.com");
        ((TextView) login.findViewById(R.id.input_password)).setText("secret1");
        login.findViewById(R.id.btn_submit).performClick();
        idleMainLooper();
        // The home is started with the intent the login screen fired, so the rate prompt appears
        // only on this path: exactly one dialog.
        Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup();
        idleMainLooper();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void eventPropertiesAreCachedSubscribedRatedOnceAndTheFrameIsCachedForTheCamera() throws Exception {
        File frame = new File(context.getCacheDir(), "frame.png");
        // A 4 x 6 PNG in the cache folder; its file URI serves as the camF0 port frame.
        ImageIO.write(new BufferedImage(4, 6, BufferedImage.TYPE_INT_ARGB), "png", frame);
        content.child("camfilter/camF0/port").setValue(frame.toURI().toString());
        content.child("properties/notifTopic").setValue("mfame-rate");
        content.child("properties/willRateEESY").setValue(true);

        ActivityController<MainActivity> controller = launch();
        // The same set is checked at later steps, so the test expects it to reflect later
        // subscriptions.
        Set<String> topics = FirebaseMessaging.getInstance().getSubscribedTopics();
        assertTrue(topics.contains("mfame-rate"));
        // The cached properties parse into an Event whose name comes from the content.
        assertEquals("Manila FAME", new Event(new JSONObjectWrapper(PreferencesWrapper.getContentProperties(context))).name);
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Properties are read again only when their lastupdate changes; the prompt stays shown once.
        content.child("properties/notifTopic").setValue("mfame-late");
        // A lifecycle round trip without a new properties timestamp: the new topic is not
        // subscribed.
        controller.pause().stop().restart().resume();
        idleMainLooper();
        assertFalse(topics.contains("mfame-late"));
        // A changed properties timestamp makes the properties read again, which subscribes the new
        // topic. The dialog count stays at 1, so the rate prompt is not shown a second time.
        content.child("lastupdate/properties/updateTimestamp").setValue(2);
        idleMainLooper();
        assertTrue(topics.contains("mfame-late"));
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // Waits up to 5 s for the frame to be loaded and its cached path stored; a height of 6
        // confirms the stored file is the 4 x 6 frame.
        idleUntil(5000, () -> !PreferencesWrapper.getPortUrlF0(context).isEmpty());
        String cached = PreferencesWrapper.getPortUrlF0(context);
        assertEquals(6, BitmapFactory.decodeFile(cached).getHeight());
        // A frame that fails to load keeps the cached one.
        content.child("camfilter/camF0/port").setValue(new File(context.getCacheDir(), "none.png").toURI().toString());
        idleUntil(1000, () -> false);
        assertEquals(cached, PreferencesWrapper.getPortUrlF0(context));
    }
}
