/*
 * Drives the sign-in screens under Robolectric. Each test builds an activity, fills its views
 * through the helpers at the bottom, clicks submit and runs the main looper so queued work and
 * callbacks finish. It then checks toasts, the next started activity, the FirebaseAuth current
 * user and the user Realm. Every test shares FirebaseAuth and the user Realm, so cleanUp signs out
 * and empties the User table after each test, and the tests that expect an empty store rely on it.
 * Fields are set with type or pick, then an idle of 600 ms lets the form's delayed checks update
 * submit and the field errors before anything is read.
 */
package com.mellavo.manilafame.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.manilafame.MainApp;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.home.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The welcome screen, registering with email, logging in with email. */
@RunWith(RobolectricTestRunner.class)
public class AuthFlowTest {

    /**
     * Runs after every test so the next one starts signed out and with no stored User.
     */
    @After
    public void cleanUp() {
        FirebaseAuth.getInstance().signOut();
        Realm realm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        // Deletes one User at a time and queries again after each delete, stopping when findFirst
        // returns null. It all happens in one transaction, because Realm only allows deletes
        // inside a write transaction.
        realm.executeTransaction(r -> {
            while (r.where(User.class).findFirst() != null) r.where(User.class).findFirst().deleteFromRealm();
        });
        // The instance opened at the top of this method is closed here; each getInstance needs a
        // matching close.
        realm.close();
    }

    @Test
    public void firstStartWithNobodySignedInShowsWelcomeScreen() {
        // setup() takes the activity through create, start and resume. With nobody signed in,
        // MainActivity is expected to start the welcome screen with CLEAR_TASK, which empties the
        // task under it.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent welcome = started(main, WelcomeLoginActivity.class);
        assertTrue((welcome.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // Reuses the intent MainActivity sent, so the welcome screen starts exactly as it was
        // launched. started() consumes one launch per call, so the second check sees only the
        // register launch.
        Activity activity = Robolectric.buildActivity(WelcomeLoginActivity.class, welcome).setup().get();
        activity.findViewById(R.id.btn_login).performClick();
        started(activity, LoginActivity.class);
        activity.findViewById(R.id.action_register).performClick();
        started(activity, RegisterActivity.class);
    }

    @Test
    public void registerCreatesAccountStoresUserAndOpensHome() {
        // submit idles the looper, so the Firebase account creation and the Realm write have
        // completed before the checks below.
        Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fillRegisterForm(activity);
        submit(activity);

        // The current user must be non-null here or this line throws; its uid keys the profile
        // node read further down.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Realm realm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        // The stored User is expected to join first and last name into the full name.
        User user = realm.where(User.class).findFirst();
        assertEquals("Ana Cruz", user.getFullName());
        assertEquals("ana.register@mail.example", user.getEmail());
        assertEquals("Philippines", user.getCountry());
        realm.close();

        // The read is asynchronous, so the listener copies the node into this map and idle(0)
        // below delivers the callback before the asserts read it.
        final Map<String, Object> stored = new HashMap<>();
        MainApp.getFirebaseDatabase().getReference("users/admin/" + uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override public void onDataChange(DataSnapshot dataSnapshot) {
                        stored.putAll((Map<String, Object>) dataSnapshot.getValue());
                    }

                    @Override public void onCancelled(DatabaseError databaseError) {
                    }
                });
        idle(0);
        assertEquals("Ana", stored.get("firstName"));
        assertEquals("0917 123 4567", stored.get("contactNumber"));
        assertEquals("Distributor/Retailer", stored.get("businessNature"));
        assertEquals("Ms.", stored.get("namePrefix"));

        // Home is expected to open with CLEAR_TASK while the register screen finishes itself,
        // leaving home alone in the task.
        assertTrue((started(activity, MainActivity.class).getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registerFormKeepsSubmitOffAndShowsErrorForEachBadField() {
        Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        View submit = activity.findViewById(R.id.btn_submit);
        // Submit starts disabled and turns on only once every field is valid and the agree box is
        // ticked.
        assertFalse(submit.isEnabled());
        fillRegisterForm(activity);
        assertTrue(submit.isEnabled());

        // Each row holds a field id, its TextInputLayout id, a bad value, the error expected on
        // the layout and a good value that clears it. The last name uses only spaces, so blank
        // text counts as empty. The confirm email differs from the email only by a capital A, so
        // the test expects the match to be case-sensitive. The password 12345 has five characters
        // and is rejected, while secret1 is accepted.
        Object[][] cases = {
                {R.id.input_fname, R.id.input_layout_fname, "", R.string.error_input_name, "Ana"},
                {R.id.input_lastname, R.id.input_layout_lastname, "  ", R.string.error_input_lastname, "Cruz"},
                {R.id.input_email, R.id.input_layout_email, "ana@", R.string.error_input_email, "ana.register@mail.example"},
                {R.id.input_confirmemail, R.id.input_layout_confirmemail, "Ana.register@mail.example",
                        R.string.error_input_confirm_email, "ana.register@mail.example"},
                {R.id.input_password, R.id.input_layout_password, "12345", R.string.error_input_password, "secret1"},
                {R.id.input_contact_number, R.id.input_layout_contact_number, "call me", R.string.error_input_phone, "0917 123 4567"},
                {R.id.input_company, R.id.input_layout_company, "", R.string.error_required_field, "Acme"},
                {R.id.input_nature_of_business, R.id.input_layout_nature_of_business, "", R.string.error_required_field, "Distributor/Retailer"},
                {R.id.input_prefix, R.id.input_layout_prefix, "", R.string.error_required_field, "Ms."},
                {R.id.input_country, R.id.input_layout_country, "", R.string.error_required_field, "Philippines"},
        };
        // All rows run against one filled form, and each row restores its good value before the
        // next, so only one field is bad at a time.
        for (Object[] c : cases) {
            TextInputLayout layout = activity.findViewById((Integer) c[1]);
            type(activity, (Integer) c[0], (String) c[2]);
            idle(600);
            assertFalse("Submit on with " + c[2], submit.isEnabled());
            // String.valueOf turns a null error into the text "null", so a missing error fails as
            // an unequal string instead of throwing.
            assertEquals(activity.getString((Integer) c[3]), String.valueOf(layout.getError()));
            type(activity, (Integer) c[0], (String) c[4]);
            idle(600);
            assertTrue(submit.isEnabled());
            assertNull(layout.getError());
        }
        CheckBox agree = activity.findViewById(R.id.input_check_agree);
        // Unlike the text fields, unchecking the box is expected to turn submit off at once, with
        // no idle.
        agree.setChecked(false);
        assertFalse(submit.isEnabled());
    }

    @Test
    public void registerFailureKeepsTheFormAndOpensNothing() {
        // Creates the account whose email will clash, then signs out so the register screen starts
        // with nobody signed in.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana.register.taken@mail.example", "secret1");
        FirebaseAuth.getInstance().signOut();
        Activity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        fillRegisterForm(activity);
        type(activity, R.id.input_email, "ana.register.taken@mail.example");
        type(activity, R.id.input_confirmemail, "ana.register.taken@mail.example");
        idle(600);

        // Saves the active network, then clears it through the shadow so the screen sees no
        // connection. It is put back before the second submit.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = manager.getActiveNetworkInfo();
        shadowOf(manager).setActiveNetworkInfo(null);
        // Offline, the screen is expected to show error_network, create no account and leave
        // submit enabled.
        submit(activity);
        assertEquals(activity.getString(R.string.error_network), ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertTrue(activity.findViewById(R.id.btn_submit).isEnabled());

        shadowOf(manager).setActiveNetworkInfo(online);
        submit(activity);
        // With the network back, FirebaseAuth rejects the duplicate email. Its message appears as
        // a toast, the form stays visible and enabled, nothing is started and no User is stored.
        assertEquals("The email address is already in use by another account.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btn_submit).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_form).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(Realm.getInstance(MainApp.getUserRealmConfiguration()).where(User.class).findAll().isEmpty());
    }

    @Test
    public void registerFromLoginSavesTheSignedInUsersProfile() {
        // The account is created and left signed in. With the from-login extra set, only the names
        // are typed, and the stored profile is expected to carry the signed-in account's email.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana.sns@mail.example", "secret1");
        Activity activity = Robolectric.buildActivity(RegisterActivity.class,
                new Intent().putExtra("com.mellavo.eesy.EXTRA_FROM_LOGIN", true)).setup().get();
        type(activity, R.id.input_fname, "Ana");
        type(activity, R.id.input_lastname, "Cruz");
        idle(600);
        submit(activity);
        started(activity, MainActivity.class);
        User user = Realm.getInstance(MainApp.getUserRealmConfiguration()).where(User.class).findFirst();
        assertEquals("ana.sns@mail.example", user.getEmail());
        assertEquals("Ana Cruz", user.getFullName());
    }

    @Test
    public void loginWithWrongPasswordShowsErrorAndWithRightOneOpensHome() {
        // The wrong password is expected to surface Firebase's message as a toast and keep the
        // form. The right one then signs in, opens home and finishes the login screen.
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("ana.login@mail.example", "secret1");
        FirebaseAuth.getInstance().signOut();
        Activity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(activity, R.id.input_email, "ana.login@mail.example");
        type(activity, R.id.input_password, "secret2");
        submit(activity);
        assertEquals("The password is wrong.", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.btn_submit).isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.container_form).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        type(activity, R.id.input_password, "secret1");
        submit(activity);
        assertEquals("ana.login@mail.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        started(activity, MainActivity.class);
        assertTrue(activity.isFinishing());
    }

    /**
     * Gives every register field a valid value: pick for the three picker fields, type for the
     * text fields. It then ticks agree and idles 600 ms so submit is enabled on return.
     */
    private static void fillRegisterForm(Activity activity) {
        pick(activity, R.id.input_prefix, "Ms.");
        type(activity, R.id.input_fname, "Ana");
        type(activity, R.id.input_lastname, "Cruz");
        type(activity, R.id.input_email, "ana.register@mail.example");
        type(activity, R.id.input_confirmemail, "ana.register@mail.example");
        type(activity, R.id.input_password, "secret1");
        type(activity, R.id.input_contact_number, "0917 123 4567");
        type(activity, R.id.input_company, "Acme");
        pick(activity, R.id.input_nature_of_business, "Distributor/Retailer");
        pick(activity, R.id.input_country, "Philippines");
        ((CheckBox) activity.findViewById(R.id.input_check_agree)).setChecked(true);
        idle(600);
    }

    /** Focusing a picker field opens its menu; the chosen item fills the field. */
    private static void pick(Activity activity, int id, String title) {
        // Focus opens the menu as an AlertDialog, and idle(0) lets it show before getLatestDialog
        // reads it.
        activity.findViewById(id).requestFocus();
        idle(0);
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Every item whose text equals the title is clicked. If none matches, nothing is clicked
        // and the assert below fails.
        for (int i = 0; i < list.getCount(); i++) {
            if (title.equals(list.getItemAtPosition(i).toString())) list.performItemClick(null, i, i);
        }
        assertEquals(title, ((TextView) activity.findViewById(id)).getText().toString());
    }

    /**
     * setText fires the field's text watchers but runs no looper; callers idle when delayed checks
     * matter.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static void submit(Activity activity) {
        // idle(0) runs the tasks already due on the main looper without moving the clock, so work
        // delayed past now stays queued.
        activity.findViewById(R.id.btn_submit).performClick();
        idle(0);
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs each task that falls due
        // within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static Intent started(Activity activity, Class<? extends Activity> screen) {
        // Pops the next started intent, so each call consumes one launch. If nothing was started,
        // intent is null and the next line throws.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
