/*
 * Base activity for screens that need Firebase, Realm and the current event's properties. onCreate
 * styles the system bars and toolbar and opens a default Realm and a per-user Realm, which
 * FirebaseFragment borrows. For a logged-in user with a stored User row, it also signs out on any
 * auth state change. When a subclass opts in through listenToEvent, onStart first delivers the
 * event JSON cached in preferences. If the device is online, it then reads a last-update node,
 * which may trigger a fetch of the event node; that result is cached and delivered again through
 * eventOutput. onStop detaches both database listeners, and onDestroy closes the Realms.
 */
package com.mellavo.manilafame.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.Window;
import android.widget.Toast;

import com.aplit.dev.utilities.HardwareUtility;
import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mellavo.eesylib.ui.BaseActivity;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.manilafame.MainApp;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.data.model.LastUpdate;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.resources.Res;
import com.mellavo.manilafame.util.AppUtils;
import com.mellavo.manilafame.util.LocaleManager;
import com.mellavo.manilafame.util.PreferencesWrapper;

import io.realm.Realm;

import org.json.JSONException;

public abstract class FirebaseActivity extends BaseActivity {

    protected FirebaseRemoteConfig firebaseRemoteConfig;

    protected FirebaseDatabase firebaseDatabase;
    protected DatabaseReference contentDatabaseReference;

    protected Realm defaultRealm;
    protected Realm userRealm;

    public Event event;

    private DatabaseReference lastUpdateDatabaseReference;
    private DatabaseReference eventDatabaseReference;

    private Res resources;

    /**
     * Set to true once the last-update node exists. eventValueListener then detaches after its
     * first result, so the event node is read once instead of being watched until onStop.
     */
    private boolean lastUpdateDetected = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            Window window = getWindow();
            // getResources() here already goes through the overridden Res wrapper.
            window.setStatusBarColor(getResources().getColor(R.color.secondaryColor));
            window.setNavigationBarColor(getResources().getColor(R.color.secondaryColor));
        }

        setToolbarColor(getResources().getColor(R.color.primaryColor));

        // Both Realms stay open until onDestroy, and fragments hold these same instances rather
        // than opening their own.
        defaultRealm = Realm.getDefaultInstance();
        userRealm = Realm.getInstance(MainApp.getUserRealmConfiguration());

        contentDatabaseReference = MainApp.getContentDatabaseReference();
        firebaseDatabase = MainApp.getFirebaseDatabase();

        MainApp app = (MainApp) getApplicationContext();
        firebaseRemoteConfig = app.getFirebaseRemoteConfig();

        authUtils.setupGoogleClient(this, getString(R.string.default_web_client_id));

        User user = userRealm.where(User.class).findFirst();

        // The listener is added only when AuthUtils reports a login and a User row exists. After
        // that, any reported state change signs the user out.
        if (AuthUtils.isLoggedIn(this) && user != null) {

            authUtils.addAuthStateListener(new AuthUtils.OnStateChangedCallback() {

                @Override
                public void onUserStateChanged() {

                    disableUserAuth();
                }
            });
        }
    }

    @Override
    protected void attachBaseContext(Context base) {

        // The locale is applied to the base context before anything in the activity reads
        // resources.
        super.attachBaseContext(LocaleManager.updateResources(base));
    }

    @Override
    public void onStart() {

        super.onStart();

        if (listenToEvent()) {

            try {

                // The cached event is delivered first, so the screen has content before the
                // network answers, or without a network at all.
                String strEvent = PreferencesWrapper.getContentProperties(this);

                if (JSONObjectWrapper.isValid(strEvent)) {

                    JSONObjectWrapper eventJsonObjectWrapper = new JSONObjectWrapper(strEvent);

                    event = new Event(eventJsonObjectWrapper);

                    sendEventOutput(event);
                }
            } catch (JSONException e) {

                PrintException.print(this, e);
            }

            // When offline, only the cached event is delivered, and no database listener is
            // attached.
            if (HardwareUtility.isInternetAvailable(this)) {

                // The returned reference is kept so that onStop can remove the same listener.
                lastUpdateDatabaseReference = LastUpdate.query(contentDatabaseReference, luEventValueListener, LastUpdate.KEY_NODE_PROPERTIES);
            }
        }
    }

    @Override
    public void onStop() {

        // Both references stay null unless the online query or fetchProperties ran, hence the
        // checks.
        if (lastUpdateDatabaseReference != null) {

            lastUpdateDatabaseReference.removeEventListener(luEventValueListener);
        }

        if (eventDatabaseReference != null) {

            eventDatabaseReference.removeEventListener(eventValueListener);
        }

        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Reopens the default Realm if it was closed or never opened, so later reads have a live
        // instance.
        if (defaultRealm == null || defaultRealm.isClosed()) {

            defaultRealm = Realm.getDefaultInstance();
        }
    }

    private ValueEventListener luEventValueListener = new ValueEventListener() {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            DebugLog.w(FirebaseActivity.this, "onDataChange lastUpdate Properties:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") +
                    "|dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.exists() : "NULL") + "***");

            try {

                // Reset on every delivery, so it reflects only the latest snapshot.
                lastUpdateDetected = false;

                if (dataSnapshot.exists()) {

                    lastUpdateDetected = true;

                    LastUpdate lastUpdate = LastUpdate.parse(dataSnapshot);

                    // When the timestamp comparison returns true, the event is fetched again.
                    // Otherwise the cached JSON is reused, and it is fetched only if that cache is
                    // not valid JSON.
                    if (PreferencesWrapper.compareLastUpdateProperties(FirebaseActivity.this, lastUpdate.updateTimestamp)) {

                        fetchProperties();

                    } else {

                        String strEvent = PreferencesWrapper.getContentProperties(FirebaseActivity.this);

                        if (JSONObjectWrapper.isValid(strEvent)) {

                            JSONObjectWrapper eventJsonObjectWrapper = new JSONObjectWrapper(strEvent);

                            event = new Event(eventJsonObjectWrapper);

                            sendEventOutput(event);

                        } else {

                            fetchProperties();
                        }
                    }

                } else {

                    // With no last-update node, lastUpdateDetected stays false, so the event
                    // listener stays attached until onStop.
                    fetchProperties();
                }
            } catch (JSONException e) {

                PrintException.print(FirebaseActivity.this, e);
            }
        }

        // A cancelled read is ignored, and whatever event was already delivered stays in place.
        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    private ValueEventListener eventValueListener = new ValueEventListener() {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            DebugLog.w(FirebaseActivity.this, "onDataChange event:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") +
                    "|dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.exists() : "NULL") + "***");

            if (dataSnapshot.exists()) {

                // The snapshot is mapped to Event and then saved as JSON, which is the cache that
                // onStart and the unchanged-timestamp path read back.
                event = dataSnapshot.getValue(Event.class);

                JSONObjectWrapper jsonObject = event.getJSONObject();

                PreferencesWrapper.setContentProperties(FirebaseActivity.this, jsonObject.toString());

                sendEventOutput(event);
            }

            // Detaching here turns the listener into a one-time read when a last-update node
            // exists. It does the same on cancellation below.
            if (lastUpdateDetected && eventDatabaseReference != null) {

                eventDatabaseReference.removeEventListener(eventValueListener);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

            DebugLog.w(FirebaseActivity.this, "onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");

            if (lastUpdateDetected && eventDatabaseReference != null) {

                eventDatabaseReference.removeEventListener(eventValueListener);
            }
        }
    };

    private void fetchProperties() {

        DebugLog.w(this, "fetchProperties");

        // The reference is kept so this listener can be removed after its first result or in
        // onStop.
        eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);
    }

    /**
     * Handles the rating prompt before passing the event on. If willRateEESY is true and the
     * prompt has not yet been shown, it is shown. If willRateEESY is false, the shown flag is
     * reset, so a later event with the flag on prompts again. The subclass then receives the
     * event, and its banner image is put into the image cache.
     */
    private void sendEventOutput(Event event) {

        MainApp app = (MainApp) getApplication();

        DebugLog.w(this, "sendEventOutput eventName:" + (event != null ? event.name : "NULL") +
                "|willRateEESY:" + (event != null && event.willRateEESY) + "|rateAppShown:" + app.rateAppShown() + "***");

        if (event != null) {

            if (event.willRateEESY && !app.rateAppShown()) {

                app.doShowRateApp(this);
            }

            if (!event.willRateEESY) {

                app.resetRateAppShown();
            }
        }

        eventOutput(event);

        AppUtils.applyImageCache(this, event.bannerUrl, null, null);
    }

    /**
     * Warns the user, signs out of Firebase and, once logout finishes, runs the app's post-logout
     * step and clears all cached event data.
     */
    private void disableUserAuth() {

        Toast.makeText(this, getString(R.string.error_authentication), Toast.LENGTH_SHORT).show();

        authUtils.doFirebaseSignOut(this, new AuthUtils.OnSignOutListener() {

            @Override
            public void onPostLogout() {

                AppUtils.doPostLogout(FirebaseActivity.this);
                PreferencesWrapper.clearAllEventData(FirebaseActivity.this);
            }
        });
    }

    @Override
    protected void onDestroy() {

        // The auth listener is removed first, so a late state change cannot call disableUserAuth
        // on a destroyed activity.
        authUtils.removeListener();

        if (!defaultRealm.isClosed()) {

            // Change listeners are removed before each Realm is closed, and a Realm already closed
            // is skipped.
            defaultRealm.removeAllChangeListeners();
            defaultRealm.close();
        }

        if (!userRealm.isClosed()) {

            userRealm.removeAllChangeListeners();
            userRealm.close();
        }

        super.onDestroy();
    }

    @Override
    public Resources getResources() {

        // Created on the first call and then reused, so every resource lookup in this activity
        // goes through the same Res wrapper.
        if (resources == null) {

            resources = new Res(FirebaseActivity.this, super.getResources());
        }

        return resources;
    }

    /**
     * Receives every event delivered, whether from the cache or from the database.
     */
    protected abstract void eventOutput(Event event);

    /**
     * When this returns false, onStart neither loads the cached event nor queries the database.
     */
    protected abstract boolean listenToEvent();

    public Realm getDefaultRealm() {

        return defaultRealm;
    }

    public Realm getUserRealm() {

        return userRealm;
    }

    public AuthUtils getAuthUtils() {

        return authUtils;
    }

    @Override
    public Toolbar setupActionBar(boolean hasParent, String title) {

        return setupActionBar(hasParent, title, true);
    }

    /**
     * With withColor false, the toolbar keeps whatever color the base class gives it.
     */
    public Toolbar setupActionBar(boolean hasParent, String title, boolean withColor) {

        Toolbar toolbar = super.setupActionBar(hasParent, title);

        if (toolbar != null && withColor) {

            toolbar.setBackgroundColor(getResources().getColor(R.color.primaryColor));
        }

        return toolbar;
    }
}
