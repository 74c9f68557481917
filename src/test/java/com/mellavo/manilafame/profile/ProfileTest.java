/*
 * Robolectric tests of the Profile tab in MainActivity, of EditProfileActivity and of
 * RegistrationActivity, run against a database loaded from a JSON fixture. setUp signs the fixture
 * user in and copies its "ana" node into that user's record; tearDown signs out and deletes every
 * local Realm User. Tests click views and then idle the main looper so that posted callbacks have
 * run. They then check started intents, view text, the Realm user and the stored record.
 */
package com.mellavo.manilafame.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.provider.MediaStore;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.QRScannerActivity;
import com.mellavo.manilafame.MainApp;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.home.MainActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.realm.Realm;

import static android.provider.ContactsContract.Intents.Insert;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/** The Profile tab: QR card and contact exchange, editing, pre-registration; content and user "ana" from profile.json. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * The signed-in user's node under User.getUserDbNode(), filled from the "ana" fixture in
     * setUp; tests read it, overwrite it or clear it.
     */
    private DatabaseReference record;

    @Before
    public void setUp() {
        // The property is set before reloadFromFile so that each test starts from the fixture
        // file's content.
        System.setProperty(FirebaseDatabase.FILE_PROPERTY, "src/test/resources/profile.json");
        FirebaseDatabase.reloadFromFile();
        // Signing out first means the sign-in below does not start with an earlier test's user.
        signOut();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        // isSuccessful is read right away, so the task is expected to be finished on return; when
        // sign-in fails the account is created, and getCurrentUser below relies on that creation
        // leaving the user signed in.
        if (!auth.signInWithEmailAndPassword("ana.profile@mail.example", "secret1").isSuccessful()) {
            auth.createUserWithEmailAndPassword("ana.profile@mail.example", "secret1");
        }
        record = FirebaseDatabase.getInstance().getReference(User.getUserDbNode() + "/" + auth.getCurrentUser().getUid());
        // Every test starts with Ana's profile (prefix "Ms.", company "Acme") as its record.
        record.setValue(read(FirebaseDatabase.getInstance().getReference("ana")));
    }

    @After
    public void tearDown() {
        signOut();
        Realm realm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        realm.executeTransaction(r -> {
            // Results are copied into a list first, so deleting users does not change the
            // collection being looped over.
            for (User user : new ArrayList<>(r.where(User.class).findAll())) user.deleteFromRealm();
        });
        realm.close();
    }

    private static void signOut() {
        // No activity is passed, and the completion callback does nothing.
        new AuthUtils().doFirebaseSignOut(null, () -> { });
    }

    /**
     * Registers a single-value listener and returns the map it filled, or an empty map if no data
     * arrived; the node is expected to hold a map, since putAll throws on null.
     */
    private static Map<String, Object> read(DatabaseReference reference) {
        final Map<String, Object> value = new HashMap<>();
        reference.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override public void onDataChange(DataSnapshot dataSnapshot) {
                value.putAll((Map<String, Object>) dataSnapshot.getValue());
            }

            @Override public void onCancelled(DatabaseError databaseError) {
            }
        });
        // Idling lets a callback delivered through the main looper run before the map is returned.
        idleMainLooper();
        return value;
    }

    /** Home, then the Profile tab on the given page (0 my info, 1 registration). */
    private static MainActivity openProfile(int page) {
        // Each idle after a step runs what that step posted (data loads, the tab switch, the page
        // change) before the next one.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleMainLooper();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.main_profile);
        idleMainLooper();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(page);
        idleMainLooper();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Sets a field and lets its input watcher check the form. */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
        // Advances the main looper clock by 600 ms, so that a delayed check posted by the field's
        // watcher has run before the test reads the save item.
        idleMainLooper(600, TimeUnit.MILLISECONDS);
    }

    @Test
    public void profileCardShowsTheUserAndItsQrCodeScansIntoANewContact() throws Exception {
        BlockingQueue<String> counts = new LinkedBlockingQueue<>();
        // Port 0 picks a free port; the handler queues the first line of each request body and
        // replies 200 with no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            counts.add(new Scanner(exchange.getRequestBody(), "UTF-8").nextLine());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        // The app sends its engagement counts to the URL in this property, which here points at
        // the local server.
        System.setProperty("engagement.count.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            MainActivity activity = openProfile(0);
            assertEquals("Ms.", text(activity, R.id.input_prefix));
            assertEquals("Acme", text(activity, R.id.input_company));
            assertEquals("5", text(activity, R.id.input_stub));

            // Scan: the camera photographs this card's own QR code.
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "com.example.camera";
            // Registering a camera for ACTION_IMAGE_CAPTURE lets the scan flow find an app to
            // photograph with.
            shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
            activity.findViewById(R.id.btn_scan).performClick();
            // The scan button starts QRScannerActivity for a result, and that activity in turn
            // starts the capture.
            Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
            Activity scanner = Robolectric.buildActivity(QRScannerActivity.class, scan).setup().get();
            Intent capture = shadowOf(scanner).getNextStartedActivityForResult().intent;
            ImageView card = activity.findViewById(R.id.image_qrcode);
            // The card's own QR bitmap is returned as the "data" extra, as a camera thumbnail
            // would be.
            shadowOf(scanner).receiveResult(capture, Activity.RESULT_OK,
                    new Intent().putExtra("data", ((BitmapDrawable) card.getDrawable()).getBitmap()));
            // The scanner's result code and intent are passed back to MainActivity as the answer
            // to its scan request.
            shadowOf(activity).receiveResult(scan, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

            // The decoded card turns into a contacts insert whose fields come from Ana's fixture
            // profile.
            Intent contact = shadowOf(activity).getNextStartedActivity();
            assertEquals(Insert.ACTION, contact.getAction());
            assertEquals("Ana Cruz", contact.getStringExtra(Insert.NAME));
            assertEquals("ana.profile@mail.example", contact.getStringExtra(Insert.EMAIL));
            assertEquals("0917 123 4567", contact.getStringExtra(Insert.PHONE));
            assertEquals("Distributor/Retailer", contact.getStringExtra(Insert.JOB_TITLE));
            assertEquals("Manila FAME", contact.getStringExtra(Insert.NOTES));
            // The count request comes from another thread, so this waits up to 10 s; a null from a
            // timeout would make the assertion throw.
            String count = counts.poll(10, TimeUnit.SECONDS);
            assertTrue(count, count.contains("&type=contacts"));
        } finally {
            // Runs in finally, so the port is released even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void aProfileChangeAfterLeavingTheTabIsStoredAndShownWhenTheCardIsBack() {
        MainActivity activity = openProfile(0);
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.main_maps);
        idleMainLooper();
        // The record changes while another tab is showing; the app must still copy the change into
        // the local Realm user.
        record.child("company").setValue("Acme Trading");
        idleMainLooper();
        Realm realm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        assertEquals("Acme Trading", realm.where(User.class).findFirst().getCompany());
        realm.close();
        ((BottomNavigationView) activity.findViewById(R.id.navigation)).setSelectedItemId(R.id.main_profile);
        idleMainLooper();
        assertEquals("Acme Trading", text(activity, R.id.input_company));
    }

    @Test
    public void editingTheProfileSavesTheLocalUserAndTheDatabaseRecord() {
        MainActivity main = openProfile(0);
        main.findViewById(R.id.btn_edit).performClick();
        // The activity is built from the intent the edit button started, so it opens in the same
        // state the app would give it.
        Activity activity = Robolectric.buildActivity(EditProfileActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idleMainLooper();
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Acme", text(activity, R.id.input_company));
        // Save starts disabled, and "call me" as a contact number keeps it disabled.
        assertFalse(menu.findItem(R.id.action_save).isEnabled());
        type(activity, R.id.input_contact_number, "call me");
        assertFalse(menu.findItem(R.id.action_save).isEnabled());
        type(activity, R.id.input_contact_number, "+63 2 555 0101");
        type(activity, R.id.input_company, "Acme Trading");
        // The return value is true only when the menu item handled the action.
        assertTrue(menu.performIdentifierAction(R.id.action_save, 0));
        idleMainLooper();

        assertTrue(activity.isFinishing());
        Realm realm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        assertEquals("Acme Trading", realm.where(User.class).findFirst().getCompany());
        realm.close();
        Map<String, Object> stored = read(record);
        assertEquals("Acme Trading", stored.get("company"));
        assertEquals("+63 2 555 0101", stored.get("contactNumber"));
        // The record's existing events entry survives the save, so saving updates fields rather
        // than replacing the whole node.
        assertTrue(((Map<?, ?>) stored.get("events")).containsKey("mfame2018"));
    }

    @Test
    public void registrationButtonOpensTheFormForTheUser() {
        MainActivity main = openProfile(1);
        main.findViewById(R.id.registration_nontrade_buyer).performClick();
        Intent registration = shadowOf(main).getNextStartedActivity();
        String url = registration.getStringExtra("url");
        // Fields are form-encoded: "@" becomes %40, spaces become "+", "/" becomes %2F; the
        // non-trade button uses fcode MFIO2019-VISITOR.
        assertEquals("https://www.registration.example/event/registration/step2?app=1&fcode=MFIO2019-VISITOR"
                + "&pid=ana.profile%40mail.example&pre=Ms.&fn=Ana&ln=Cruz&num=0917+123+4567&co=Acme&cntry=Philippines"
                + "&bus=Distributor%2FRetailer", url);

        RegistrationActivity activity = Robolectric.buildActivity(RegistrationActivity.class, registration).setup().get();
        // The container fragment's view is the WebView that loads the URL passed in the "url"
        // extra.
        WebView page = (WebView) activity.getSupportFragmentManager().findFragmentById(R.id.main_container).getView();
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void preregistrationSendsMissingFieldsEmptyAndStaysClosedOrShowsTheRole() {
        // With the record cleared, every profile parameter is sent empty; the trade-buyer button
        // uses fcode MFIO2019.
        record.setValue(null);
        MainActivity activity = openProfile(1);
        activity.findViewById(R.id.registration_trade_buyer).performClick();
        String url = shadowOf(activity).getNextStartedActivity().getStringExtra("url");
        assertTrue(url, url.endsWith("fcode=MFIO2019&pid=ana.profile%40mail.example&pre=&fn=&ln=&num=&co=&cntry=&bus="));

        DatabaseReference content = MainApp.getContentDatabaseReference();
        // The content's update timestamp is changed together with the closed flag.
        content.child("properties/isRegistrationClosed").setValue(true);
        content.child("lastupdate/properties/updateTimestamp").setValue(2);
        idleMainLooper();
        // A new activity is opened so the Profile tab is laid out with registration closed.
        activity = openProfile(1);
        assertEquals(View.GONE, activity.findViewById(R.id.registration_layout).getVisibility());
        assertTrue(text(activity, R.id.empty_desc).startsWith("Sorry! Our pre-registration is closed"));

        // Once the record has a role, the empty title shows it capitalised ("visitor" becomes
        // "Visitor"), and the form stays hidden.
        record.setValue(Collections.singletonMap("role", "visitor"));
        idleMainLooper();
        assertEquals("Visitor", text(activity, R.id.empty_title));
        assertEquals(View.GONE, activity.findViewById(R.id.registration_layout).getVisibility());
    }

    @Test
    public void editFormOpensEmptyWithoutAUserPicksFromListsSavesNothingOfflineAndAsksBeforeDiscardingAfterARotation() {
        // With no local user, the form fields open empty.
        assertEquals("", text(Robolectric.buildActivity(EditProfileActivity.class).setup().get(), R.id.input_company));
        Realm realm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        // Stores a local user whose country is Philippines, so that Japan below is a change.
        User.updateUserLocal(realm, "Ana", "Cruz", "ana.profile@mail.example", "Acme", "0917 123 4567",
                "Distributor/Retailer", "Ms.", "Philippines", "");
        ActivityController<EditProfileActivity> controller = Robolectric.buildActivity(EditProfileActivity.class).setup();
        EditProfileActivity activity = controller.get();
        idleMainLooper();
        // Focusing the country field opens a list dialog; the item whose text is "Japan" is
        // clicked.
        activity.findViewById(R.id.input_country).requestFocus();
        idleMainLooper();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            if ("Japan".equals(list.getItemAtPosition(i).toString())) list.performItemClick(null, i, i);
        }
        type(activity, R.id.input_company, "Acme Trading");
        assertEquals("Japan", text(activity, R.id.input_country));

        // A null active network makes the app treat the device as offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0));
        assertEquals(activity.getString(R.string.error_network_desc), ShadowToast.getTextOfLatestToast());
        // The offline save shows the network error toast and leaves the Realm user's country at
        // Philippines.
        assertEquals("Philippines", realm.where(User.class).findFirst().getCountry());
        realm.close();

        // After recreation the typed company is still there, so the form counts as changed.
        activity = controller.recreate().get();
        assertEquals("Acme Trading", text(activity, R.id.input_company));
        shadowOf(activity).clickMenuItem(android.R.id.home);
        // With unsaved changes, Home asks for confirmation instead of finishing; the positive
        // button then discards the changes and closes the form.
        assertFalse(activity.isFinishing());
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
