package com.mellavo.manilafame;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.service.BeaconManager;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mellavo.manilafame.data.model.Filter;
import com.mellavo.manilafame.database.ContentManager;
import com.mellavo.manilafame.ui.UIUtils;
import com.mellavo.manilafame.util.PreferencesWrapper;

import java.util.HashMap;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The application: local stores, the database references of the event, and the state the
 * screens share (checked exhibitor filters, the content manager, monitored beacon regions).
 */
public class MainApp extends Application {

    private static final String KEY_RATE_APP_SHOWN = "rate_app_shown";

    private static MainApp instance;
    private static RealmConfiguration userRealmConfiguration;

    /** Null until a filter is checked: no selection has been made yet. */
    private HashMap<String, Filter> checkedFilters;
    private ContentManager contentManager;
    private BeaconManager beaconManager;
    private final HashMap<String, BeaconRegion> beaconRegions = new HashMap<>();

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // Content objects (agenda, materials, notifications) go to the default Realm; the
        // signed-in user's profile to its own.
        Realm.init(this);
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder().name("default.realm").build());
        userRealmConfiguration = new RealmConfiguration.Builder().name("user.realm").build();

        beaconManager = new BeaconManager(this);
    }

    public static RealmConfiguration getUserRealmConfiguration() {
        return userRealmConfiguration;
    }

    public static FirebaseDatabase getFirebaseDatabase() {
        return FirebaseDatabase.getInstance();
    }

    /** The event's content root: the database node named by the event code. */
    public static DatabaseReference getContentDatabaseReference() {
        return getFirebaseDatabase().getReference(PreferencesWrapper.getEventCode(instance));
    }

    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return FirebaseRemoteConfig.getInstance();
    }

    public HashMap<String, Filter> getCheckedFilters() {
        return checkedFilters;
    }

    public void addCheckedFilter(Filter filter) {
        if (checkedFilters == null) checkedFilters = new HashMap<>();
        checkedFilters.put(filter.filterId, filter);
    }

    /** Returns the filter that was checked under the same id, or null. */
    public Filter removeCheckedFilter(Filter filter) {
        return checkedFilters != null ? checkedFilters.remove(filter.filterId) : null;
    }

    /** The one shared content manager, its database opened on first use; null when it cannot be opened. */
    public synchronized ContentManager openContentManager() {
        if (contentManager == null) contentManager = new ContentManager();
        if (!contentManager.isDatabaseOpen() && !contentManager.openSQliteManager(this)) return null;
        return contentManager;
    }

    public boolean rateAppShown() {
        return PreferencesWrapper.getDefaultSharedPreferences(this).getBoolean(KEY_RATE_APP_SHOWN, false);
    }

    public void resetRateAppShown() {
        setRateAppShown(false);
    }

    private void setRateAppShown(boolean shown) {
        PreferencesWrapper.getDefaultSharedPreferences(this).edit().putBoolean(KEY_RATE_APP_SHOWN, shown).apply();
    }

    /** Asks a signed-in user for a rating once: the prompt is marked shown as it shows; the positive button opens the app's store page. */
    public void doShowRateApp(final Activity activity) {
        if (FirebaseAuth.getInstance().getCurrentUser() == null) return;
        AlertDialog dialog = UIUtils.createTwoButtonPopup(activity, getString(R.string.rate_app_title),
                getString(R.string.rate_app_message), getString(R.string.rate_app), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                });
        setRateAppShown(true);
        dialog.show();
    }

    /** Monitors the region, once per identifier. */
    public void addBeaconRegion(BeaconRegion region) {
        if (!beaconRegions.containsKey(region.getIdentifier())) {
            beaconRegions.put(region.getIdentifier(), region);
            beaconManager.startMonitoring(region);
        }
    }

    /** Stops monitoring every region, so no check-in prompts come until regions are added again. */
    public void disableBeaconNotifications() {
        for (String identifier : beaconRegions.keySet()) {
            beaconManager.stopMonitoring(identifier);
        }
        beaconRegions.clear();
    }
}
