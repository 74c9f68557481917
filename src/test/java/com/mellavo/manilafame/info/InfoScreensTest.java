/*
 * Robolectric tests for the Info tab's screens, the settings screen and the notification list,
 * with a signed-in organizer whose users/admin node also holds a role and an email. A local HTTP
 * server, started once for the class and announced through the sheets.url property, answers the
 * notification sheet request with the static sheet field. Tests set that field before opening the
 * notification screen. setUp reloads info.json, signs in (creating the account if needed) and
 * writes the organizer node. tearDown signs out and clears the User and Notification realms.
 * Helpers open activities and idle, tap every Info row while collecting the intents it starts, and
 * read the texts of laid-out list rows.
 */
package com.mellavo.manilafame.info;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.Preference;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.manilafame.MainApp;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.authentication.WelcomeLoginActivity;
import com.mellavo.manilafame.company.CompaniesActivity;
import com.mellavo.manilafame.data.model.Notification;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.expert.ExpertActivity;
import com.mellavo.manilafame.home.MainActivity;
import com.mellavo.manilafame.notification.NotificationActivity;
import com.mellavo.manilafame.ui.WebActivity;
import com.mellavo.manilafame.util.PreferencesWrapper;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmObject;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The Info tab's screens, settings and notifications of a signed-in organizer; content from info.json. */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest {

    /** What the sheet server sends for the event's sheet "sheet7"; null: 404. */
    private static volatile String sheet;
    /**
     * The Robolectric application, used for strings, preferences and the connectivity service.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startSheetServer() throws IOException {
        // Port 0 lets the system choose a free port, and a backlog of 0 takes the system default.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // Only the exact sheet7 path with alt=json gets a body, and only while sheet is
            // non-null. This handler runs on the server's thread, and the field is volatile so it
            // sees the value the test thread last wrote.
            byte[] body = sheet != null && exchange.getRequestURI().toString().equals("/feeds/list/sheet7/1/public/values?alt=json")
                    ? sheet.getBytes("UTF-8") : new byte[0];
            // An empty body becomes a 404 with length -1, meaning no response body. Otherwise the
            // reply is a 200 with the exact byte count.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Hands the app the base URL with the port the server actually bound.
        System.setProperty("sheets.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @Before
    public void setUp() {
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, "src/test/resources/info.json");
        FirebaseDatabase.reloadFromFile();
        signOut();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (!auth.signInWithEmailAndPassword("info@example.com", "secret1").isSuccessful()) {
            auth.createUserWithEmailAndPassword("info@example.com", "secret1");
        }
        DatabaseReference user = FirebaseDatabase.getInstance().getReference("users/admin/" + auth.getCurrentUser().getUid());
        // The organizer flag enables the organizer-only rows. The email later shows up URL-encoded
        // in the Sales link (info%40example.com).
        user.child("isOrganizer").setValue(true);
        user.child("role").setValue("exhibitor");
        user.child("email").setValue("info@example.com");
    }

    @After
    public void tearDown() {
        signOut();
        clear(Realm.getInstance(MainApp.getUserRealmConfiguration()), User.class);
        clear(Realm.getDefaultInstance(), Notification.class);
    }

    private static void clear(Realm realm, Class<? extends RealmObject> type) {
        // Queries again for the first match after each delete until none is left, so no live
        // result is iterated while it shrinks. All deletes happen in one transaction.
        realm.executeTransaction(r -> {
            while (r.where(type).findFirst() != null) r.where(type).findFirst().deleteFromRealm();
        });
        realm.close();
    }

    private static void signOut() {
        // An empty logout listener; only the signed-out state matters here.
        new AuthUtils().doFirebaseSignOut(null, () -> { });
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // The intent may be null, as several callers pass, for a plain launch. The idle lets
        // posted work run before the caller reads the views.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idleMainLooper();
        return activity;
    }

    /** Opens the Info tab and taps every row; the intents they start. */
    private static List<Intent> tapInfoItems() {
        MainActivity activity = open(MainActivity.class, null);
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.main_info);
        idleMainLooper();
        ListView list = activity.findViewById(R.id.listView);
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each click is paired with getNextStartedActivity, which takes the intent just
            // started. A row that starts nothing leaves null at its index, as the feedback check
            // relies on.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            started.add(shadowOf(activity).getNextStartedActivity());
        }
        return started;
    }

    /** The texts of view textId in the shown rows of the screen's list. */
    private static List<String> rows(Activity activity, int textId) {
        RecyclerView list = activity.findViewById(R.id.recyclerview);
        // Measuring and laying out to 480 x 2000 px makes the RecyclerView create child views;
        // only rows within that height are read.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    @Test
    public void infoItemsOpenTheirScreensWithTheirData() {
        List<Intent> started = tapInfoItems();
        List<String> described = new ArrayList<>();
        for (Intent intent : started) {
            // Keeps the class name after its last dot and adds the title extra. For example, an
            // intent for ExpertActivity titled Experts gives "ExpertActivity Experts".
            String text = intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra("com.mellavo.eesy.EXTRA_TITLE");
            // Adds the url extra and the node extra when present.
            for (String key : new String[]{"url", "com.mellavo.eesy.EXTRA_DB_NODE"}) if (intent.hasExtra(key)) text += " " + intent.getStringExtra(key);
            described.add(text);
        }
        // Seventeen rows in list order. Later code relies on these indexes: 2 is Experts, 3 is
        // Partners, 10 is Feedback, 11 is Privacy and 15 is Tags. Terms and Engage end in
        // string-resource values.
        assertEquals(Arrays.asList("QuestionsAgendaActivity Ask questions", "InfoScheduleActivity Plan", "ExpertActivity Experts",
                "CompaniesActivity Partners info/partner", "DesignTeamActivity Team info/designTeam", "BuyersActivity Buyers info/buyer",
                "AwardeeActivity Awards", "AboutEventActivity About", "AboutGanAppActivity App", "AboutMellavoActivity Maker",
                "WebActivity Feedback http://fame.test/feedback", "WebActivity Privacy http://fame.test/privacy",
                "WebActivity Terms " + context.getString(R.string.terms_of_service), "SurveyActivity Survey",
                "WebActivity Sales http://fame.test/sales?e=info%40example.com", "WebActivity Tags http://fame.test/tags",
                "EngagementActivity Engage " + context.getString(R.string.privacy_policy)), described);

        // Opened with the intent the Experts row started; the action bar title comes from that
        // intent's title.
        ExpertActivity experts = open(ExpertActivity.class, started.get(2));
        assertEquals("Experts", experts.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Jose Rizal", "Maria Santos"), rows(experts, R.id.tv_name));
        ((RecyclerView) experts.findViewById(R.id.recyclerview)).getChildAt(1).performClick();
        // Tapping the second expert shows a popup with the company, a blank line and the
        // description.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        assertEquals("Design Center\n\nProduct designer.", ((TextView) popup.findViewById(android.R.id.message)).getText().toString());

        // The Partners row's node, info/partner, lists these two companies.
        assertEquals(Arrays.asList("Bamboo Works", "Weave Co"), rows(open(CompaniesActivity.class, started.get(3)), R.id.tv_name));
    }

    @Test
    public void withoutItsUrlFeedbackOpensNothingPrivacyFallsBackAndTheOtherPagesClose() {
        // Empties three content URLs so that each row's missing-URL path runs.
        for (String key : new String[]{"feedbackUrl", "privacyPolicyUrl", "tagBoardUrl"}) MainApp.getContentDatabaseReference().child("properties/" + key).setValue("");
        List<Intent> started = tapInfoItems();
        // With no feedback URL, the row starts nothing and shows a toast instead.
        assertNull(started.get(10));
        assertEquals("No feedback form available", ShadowToast.getTextOfLatestToast());
        // Privacy falls back to the string resource.
        assertEquals(context.getString(R.string.privacy_policy), started.get(11).getStringExtra("url"));
        // Tags still opens the web screen, which finishes at once with an invalid-data toast.
        assertTrue(open(WebActivity.class, started.get(15)).isFinishing());
        assertEquals(context.getString(R.string.error_invalid_data), ShadowToast.getTextOfLatestToast());
    }

    /** Taps the settings row of key, confirms its popup; the screen then started must be type, in a new task. */
    private static void confirmSetting(Activity settings, String key, Class<?> type) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Clicks the row whose preference key matches; a null view is enough for
            // performItemClick.
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey())) list.performItemClick(null, i, i);
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        // Both flags must be set exactly, so the started screen replaces the whole task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, started(settings, type).getFlags());
    }

    private static Intent started(Activity activity, Class<?> type) {
        // Takes the next started intent, checks its class and returns it for opening.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void settingsExitEventReturnsToTheLauncherAndLogoutSignsOutToTheWelcomeScreen() {
        MainActivity main = open(MainActivity.class, null);
        ((BottomNavigationView) main.findViewById(R.id.navigation)).setSelectedItemId(R.id.main_profile);
        idleMainLooper();
        // The settings menu item of the profile tab starts SettingsActivity.
        shadowOf(main).clickMenuItem(R.id.action_setting);
        // Push notifications are switched off before settings open, to check later that logout
        // keeps this choice.
        PreferencesWrapper.getDefaultSharedPreferences(context).edit().putBoolean("pref_key_pushnotif", false).commit();
        SettingsActivity settings = open(SettingsActivity.class, started(main, SettingsActivity.class));
        // Leaving the event returns to MainActivity and clears the cached properties, but the user
        // stays signed in.
        confirmSetting(settings, "pref_key_exit_event", MainActivity.class);
        assertEquals("", PreferencesWrapper.getContentProperties(context));
        assertTrue(FirebaseAuth.getInstance().getCurrentUser() != null);

        // A new home launch stores the properties again, so the logout check starts from filled
        // properties.
        open(MainActivity.class, null);
        assertFalse(PreferencesWrapper.getContentProperties(context).isEmpty());
        // The same settings instance is reused. Logout signs the user out, clears the properties
        // and leaves pushnotif false.
        confirmSetting(settings, "pref_key_logout", WelcomeLoginActivity.class);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", PreferencesWrapper.getContentProperties(context));
        assertFalse(PreferencesWrapper.getDefaultSharedPreferences(context).getBoolean("pref_key_pushnotif", true));
    }

    private static String row(String id, String updated, String title) {
        // One sheet entry in JSON, with the message being the title plus "!". For example,
        // row("r2", "19T09:30", "Talk moved") gives id r2, an updated time ending in
        // 19T09:30:00.000Z, and the message "Talk moved!".
        return "{\"id\":{\"$t\":\"" + id + "\"},\"updated\":{\"$t\":\"2018-10-" + updated + ":00.000Z\"},\"gsx$title\":{\"$t\":\""
                + title + "\"},\"gsx$message\":{\"$t\":\"" + title + "!\"}}";
    }

    /** Idles the main looper until the background sync has ended (the spinner stops) or 5 s pass. */
    private static SwipeRefreshLayout idleUntilSynced(Activity activity) throws InterruptedException {
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swiperefresh);
        // Loops while the spinner runs and the 5 s deadline is not reached. If the spinner never
        // started, it returns at once.
        for (long end = System.currentTimeMillis() + 5000; refresh.isRefreshing() && System.currentTimeMillis() < end; Thread.sleep(10)) {
            idleMainLooper();
        }
        return refresh;
    }

    @Test
    public void notificationsSyncTheEventSheetListNewestFirstAndClearTheBadge() throws Exception {
        Realm realm = Realm.getDefaultInstance();
        // One stored notification, r1, before the home opens; the badge counts it as one.
        realm.executeTransaction(r -> {
            Notification stored = r.createObject(Notification.class);
            stored.id = "r1";
            stored.title = "Doors open";
            stored.timestamp = 1539849600000L;
        });
        MainActivity main = open(MainActivity.class, null);
        View badge = main.findViewById(R.id.badge_container_text);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", ((TextView) main.findViewById(R.id.badge_text)).getText().toString());

        // The feed repeats r1 and adds r2, which is newer, and r3, which is older.
        sheet = "{\"version\":\"1.0\",\"encoding\":\"UTF-8\",\"feed\":{\"id\":{\"$t\":\"sheet7\"},\"entry\":[" + row("r1", "18T08:00", "Doors open")
                + "," + row("r2", "19T09:30", "Talk moved") + "," + row("r3", "17T10:00", "Welcome") + "]}}";
        ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_notification).getActionView().performClick();
        Activity screen = open(NotificationActivity.class, started(main, NotificationActivity.class));
        idleUntilSynced(screen);
        // Rows are ordered newest first by updated time: r2, then r1, then r3.
        assertEquals(Arrays.asList("Talk moved", "Doors open", "Welcome"), rows(screen, R.id.tv_title));
        assertEquals("Talk moved!", rows(screen, R.id.tv_description).get(0));
        // Three notifications: r1 is matched by id rather than stored twice. None is left unread
        // after the list is opened.
        assertEquals(3, realm.where(Notification.class).count());
        assertEquals(0, realm.where(Notification.class).equalTo("isUnRead", true).count());
        // Once idled, the home's badge hides because nothing unread remains.
        idleMainLooper();
        assertEquals(View.GONE, badge.getVisibility());
        realm.close();
    }

    @Test
    public void aFailedOrOfflineSyncStopsTheSpinnerAndKeepsTheStoredNotifications() throws Exception {
        // The sheet key is put into the cached properties directly, without launching the home.
        PreferencesWrapper.setContentProperties(context, "{\"notifSheetKey\":\"sheet7\"}");
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.createObject(Notification.class).title = "Doors open");
        realm.close();
        // A null sheet makes the server answer 404.
        sheet = null;
        Activity screen = open(NotificationActivity.class, null);
        // After the failed sync, the spinner has stopped and the stored notification is still
        // listed.
        assertFalse(idleUntilSynced(screen).isRefreshing());
        assertEquals(Arrays.asList("Doors open"), rows(screen, R.id.tv_title));

        // Offline, the screen does not start the spinner; it shows the network error toast and
        // still lists the stored row.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        screen = open(NotificationActivity.class, null);
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.swiperefresh)).isRefreshing());
        assertEquals(context.getString(R.string.error_network_desc), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Doors open"), rows(screen, R.id.tv_title));
    }
}
