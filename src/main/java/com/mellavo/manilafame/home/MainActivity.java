/*
 * Hosts the main screen: a bottom navigation bar that swaps schedule, information, map and profile
 * fragments into one container and opens the camera as a separate activity. On create, when
 * online, the layout waits until the colors listener has stored the remote colors, so the screen
 * is built with them. While the activity is resumed, a user listener refreshes the local profile
 * and then starts a one-shot read of the features' last-update node. That read either re-applies
 * the feature JSON cached in preferences or fetches the features node, and saveFeatures writes
 * each feature's billing, status and title into preferences. Between onStart and onStop, a camera
 * filter listener caches the port and thumb images and stores their paths. The previous and
 * current menu ids are saved in preferences, so onResume can restore the tab that was active
 * before the camera opened.
 */
package com.mellavo.manilafame.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.aplit.dev.utilities.FormatUtility;
import com.aplit.dev.utilities.HardwareUtility;
import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.agenda.ScheduleFragment;
import com.mellavo.manilafame.data.model.CamFilter;
import com.mellavo.manilafame.data.model.Colors;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.data.model.Feature;
import com.mellavo.manilafame.data.model.LastUpdate;
import com.mellavo.manilafame.data.model.User;
import com.mellavo.manilafame.info.InformationFragment;
import com.mellavo.manilafame.map.VenueMapFragment;
import com.mellavo.manilafame.photo.PBCameraActivity;
import com.mellavo.manilafame.profile.ProfileFragment;
import com.mellavo.manilafame.ui.FirebaseActivity;
import com.mellavo.manilafame.util.AppUtils;
import com.mellavo.manilafame.util.PreferencesWrapper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each Firebase listener below is paired with the reference it was registered on, so it can later
 * be detached from that same reference.
 */
public class MainActivity extends FirebaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onStart and used in onStop to detach camFilterValueListener.
     */
    private DatabaseReference camFilterDatabaseReference;
    /**
     * Replaced each time userValueListener fires. It is detached by its own listener after the
     * first answer or a cancel.
     */
    private DatabaseReference luFeaturesDatabaseReference;
    /**
     * Set by fetchFeatures and detached by featuresValueListener after its first answer or a
     * cancel.
     */
    private DatabaseReference featuresDatabaseReference;
    /**
     * Stays null until a navigation item other than the camera is selected. buildUI commits a
     * ScheduleFragment without assigning it here, so after the first build onResume sees null and
     * attaches the user listener.
     */
    private Fragment selectedFragment = null;
    /**
     * Stays null until buildUI runs. While online, that waits for the colors answer, which is why
     * onResume checks it for null.
     */
    private BottomNavigationViewEx bottomNavigationView;
    /**
     * Id of the item whose fragment is shown, or main_camera right after the camera is opened. A
     * selection whose id equals it does not replace the fragment.
     */
    private int currentMenuId;
    /**
     * Set in onResume when the user listener is attached, and detached in onPause.
     */
    private DatabaseReference userDatabaseReference;

    /**
     * Stays attached from onStart to onStop, so every change to the filter node is processed
     * again. A missing node or a null parse leaves the stored paths unchanged.
     */
    private ValueEventListener camFilterValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(MainActivity.this, "onDataChange cameraFilter dataSnapshot:" + (dataSnapshot!= null? dataSnapshot.toString() : "NULL") + "|dataSnapshotExists:" + (dataSnapshot!= null? dataSnapshot.exists() : "NULL") + "***");

            if (dataSnapshot.exists()) {
                CamFilter camFilter = CamFilter.parse(dataSnapshot);
                if (camFilter != null) {
                    String portPath       = camFilter.port;
                    String thumbPath      = camFilter.thumb;

                    // The port and thumb images are cached by two independent calls. One path can
                    // be saved while the other keeps its older value. Only a successful apply
                    // writes the path the callback reports.
                    AppUtils.applyImageCache(MainActivity.this, portPath, null, new AppUtils.ApplyImageListener() {
                        @Override
                        public void onImageCacheApplied(final Context context, final String imagePath, boolean success) {
                            if (success) {
                                PreferencesWrapper.setPortUrlF0(context, imagePath);
                            }
                        }

                        @Override
                        public void onImageCacheFileSaved(Context context, String imagePath, boolean success) {

                        }
                    });

                    AppUtils.applyImageCache(MainActivity.this, thumbPath, null, new AppUtils.ApplyImageListener() {
                        @Override
                        public void onImageCacheApplied(final Context context, final String imagePath, boolean success) {
                            if (success) {
                                PreferencesWrapper.setThumbUrlF0(context, imagePath);
                            }
                        }

                        @Override
                        public void onImageCacheFileSaved(Context context, String imagePath, boolean success) {

                        }
                    });
                }
            }
        }

        // A refused read leaves the stored filter paths as they were.
        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Keeps the returned reference so featuresValueListener can detach itself after one answer.
     */
    private void fetchFeatures() {
        featuresDatabaseReference = Feature.queryInfoSettings(contentDatabaseReference, featuresValueListener);
    }

    /**
     * Decides whether the features must be read from the server. A true answer from
     * compareLastUpdateFeatures, a missing last-update node, or no valid cached JSON each trigger
     * fetchFeatures. Otherwise the JSON string cached in preferences is applied again through
     * saveFeatures, with no further read.
     */
    private ValueEventListener luFeaturesValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(MainActivity.this, "onDataChange lastUpdate Feature:" + (dataSnapshot!= null? dataSnapshot.toString() : "NULL") + "|dataSnapshotExists:" + (dataSnapshot!= null? dataSnapshot.exists() : "NULL") + "***");

            try {
                if (dataSnapshot.exists()) {
                    LastUpdate lastUpdate = LastUpdate.parse(dataSnapshot);
                    // For example, when the comparison is false and the cache holds
                    // {"expert":{...}}, the expert entry is restored from that string and the
                    // remaining feature keys are disabled.
                    boolean saveFeatures = PreferencesWrapper.compareLastUpdateFeatures(MainActivity.this, lastUpdate.updateTimestamp);
                    if (saveFeatures) {
                        fetchFeatures();
                    } else {
                        String infoFeatures = PreferencesWrapper.getContentInfoFeatures(MainActivity.this);
                        if (JSONObjectWrapper.isValid(infoFeatures)) {
                            JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(infoFeatures);
                            boolean save = saveFeatures(jsonObjectWrapper);
                            // saveFeatures reports false only for a null wrapper, which falls back
                            // to a server read.
                            if (!save) {
                                fetchFeatures();
                            }
                        } else {
                            fetchFeatures();
                        }
                    }
                } else {
                    fetchFeatures();
                }
            } catch (JSONException e) {
                PrintException.print(MainActivity.this, e);
            }

            // Placed after the try block, so the listener is detached even when parsing throws.
            // This makes each query a one-shot read.
            if (luFeaturesDatabaseReference != null) {
                luFeaturesDatabaseReference.removeEventListener(luFeaturesValueListener);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(MainActivity.this, "onCancelled databaseError:" + (databaseError!= null? databaseError.getDetails() : "NULL") + "***");
            if (luFeaturesDatabaseReference != null) {
                luFeaturesDatabaseReference.removeEventListener(luFeaturesValueListener);
            }
        }
    };

    /**
     * Applies the server's features to preferences first. The JSON string is cached only when
     * saveFeatures succeeds, so the next last-update check can reuse it without a read. A missing
     * node writes nothing.
     */
    private ValueEventListener featuresValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(MainActivity.this, "onDataChange features dataSnapshot:" + (dataSnapshot!= null? dataSnapshot.toString() : "NULL") + "|dataSnapshotExists:" + (dataSnapshot!= null? dataSnapshot.exists() : "NULL") + "***");

            try {
                if (dataSnapshot.exists()) {
                    JSONObject jsonObject = EESYJsonParser.toJsonObject(dataSnapshot);
                    JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(jsonObject);
                    if (saveFeatures(jsonObjectWrapper)) {
                        PreferencesWrapper.setContentInfoFeatures(MainActivity.this, jsonObjectWrapper.toString());
                    }
                }
            } catch (JSONException e) {
                PrintException.print(MainActivity.this, e);
            }

            // Detached after the first answer, so later changes are picked up only through a new
            // last-update check.
            if (featuresDatabaseReference != null) {
                featuresDatabaseReference.removeEventListener(featuresValueListener);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(MainActivity.this, "onCancelled databaseError:" + (databaseError!= null? databaseError.getDetails() : "NULL") + "***");
            if (featuresDatabaseReference != null) {
                featuresDatabaseReference.removeEventListener(featuresValueListener);
            }
        }
    };

    @Override
    public boolean listenToEvent() {
        return true;
    }

    /**
     * A null event changes nothing. Otherwise the frames count is always stored, and a topic
     * subscription is made only when notifTopic is non-blank after trimming.
     */
    @Override
    public void eventOutput(Event event) {
        if (event != null) {

            PreferencesWrapper.setFramesCount(MainActivity.this, event.framesCount);
            if (FormatUtility.isValidTrim(event.notifTopic)) {
                Task<Void> task = FirebaseMessaging.getInstance().subscribeToTopic(event.notifTopic);
                // The four task listeners only log the outcome. A failed subscription is not
                // retried here.
                task.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        DebugLog.w(MainActivity.this, "subscribeToTopic onComplete");
                    }
                });
                task.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        DebugLog.w(MainActivity.this, "subscribeToTopic onSuccess");
                    }
                });
                task.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        DebugLog.w(MainActivity.this, "subscribeToTopic onFailure");
                    }
                });
                task.addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        DebugLog.w(MainActivity.this, "subscribeToTopic onCanceled");
                    }
                });

                DebugLog.w(this, "subscribeToTopic notifTopic:" + (event != null? event.notifTopic : "NULL") + "***");
            }
        }
    }

    private DatabaseReference colorsDatabaseReference;
    /**
     * Drives the first layout build when the device is online. It stores the remote colors,
     * detaches itself after the first answer, then calls buildUI whether or not the node exists.
     */
    private ValueEventListener colorsValueEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            DebugLog.w(MainActivity.this, "onDataChange colors dataSnapshot:" + (dataSnapshot != null? dataSnapshot.toString() : "NULL") + "***");

            if (dataSnapshot.exists()) {
                Colors colorsInstance = dataSnapshot.getValue(Colors.class);

                DebugLog.w(MainActivity.this, "onDataChange colorsInstance primaryColor:" + (colorsInstance != null && colorsInstance.primaryColor != null? colorsInstance.primaryColor : "NULL") + "|secondaryColor:" + (colorsInstance != null && colorsInstance.secondaryColor != null? colorsInstance.secondaryColor : "NULL") + "|onGoingColor:" + (colorsInstance != null && colorsInstance.onGoingColor != null? colorsInstance.onGoingColor : "NULL") + "|headerTitleColor:" + (colorsInstance != null && colorsInstance.headerTitleColor != null? colorsInstance.headerTitleColor : "NULL") + "|headerLabelColor:" + (colorsInstance != null && colorsInstance.headerLabelColor != null? colorsInstance.headerLabelColor : "NULL") + "***");

                // The bars and the toolbar are recolored from the R.color resources, not from
                // colorsInstance. They are changed only when the colors were stored successfully,
                // and the status and navigation bars only on Lollipop or later.
                boolean success = PreferencesWrapper.setColors(MainActivity.this, colorsInstance);
                if (success) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        getWindow().setStatusBarColor(getResources().getColor(R.color.secondaryColor));
                        getWindow().setNavigationBarColor(getResources().getColor(R.color.secondaryColor));
                    }
                    setToolbarColor(getResources().getColor(R.color.primaryColor));
                }
            }

            if (colorsDatabaseReference != null) {
                // Here this is the listener itself, so the query is treated as a single read.
                colorsDatabaseReference.removeEventListener(this);
            }

            // buildUI runs after the detach, once per answer, so the layout is set on the first
            // answer.
            buildUI();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // A refused read builds the screen with the colors already stored, as offline does.
            buildUI();
        }
    };

    /**
     * Builds the whole screen: layout, action bar titled for the schedule, bottom bar styling, and
     * the default ScheduleFragment. It runs either straight from onCreate when offline or from the
     * colors listener.
     */
    private void buildUI() {
        // Permits every operation on the calling thread, so main-thread work is not flagged by
        // StrictMode on API levels above Gingerbread.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        setContentView(R.layout.main);
        setupActionBar(true, getString(R.string.navigation_schedule));
        bottomNavigationView = findViewById(R.id.navigation);
        bottomNavigationView.enableAnimation(true);
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.enableItemShiftingMode(false);

        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        // ColorStateList picks the first state set that matches. The empty default set matches any
        // state, so it must stay last, or it would shadow the selected and checked entries.
        int[][] states = new int[][] {
                new int[] { android.R.attr.state_selected}, // selected
                new int[] { android.R.attr.state_checked}, // checked
                new int[] {}  // default
        };

        // Pairs with states by index. A selected or checked item gets primaryColor, and any other
        // item gets navigation_default.
        int[] colors = new int[] {
                getResources().getColor(R.color.primaryColor),
                getResources().getColor(R.color.primaryColor),
                getResources().getColor(R.color.navigation_default)
        };

        ColorStateList csl = new ColorStateList(states, colors);
        bottomNavigationView.setItemTextColor(csl);
        bottomNavigationView.setItemIconTintList(csl);

        // Marks schedule as current before the default fragment is committed. A later selection of
        // the schedule item then does not replace it again.
        currentMenuId = R.id.main_sched;

        // show schedule fragment as default screen
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.navigation_container, new ScheduleFragment());
        transaction.commit();
        // Index 0 is assumed to be the schedule item, matching the fragment committed just above.
        bottomNavigationView.setCurrentItem(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (HardwareUtility.isInternetAvailable(this)) {
            // When online, buildUI is called only from the colors listener, so the layout is built
            // after the colors are stored or their read is refused. Offline, the screen is built at
            // once with whatever colors are already there.
            colorsDatabaseReference = Colors.query(contentDatabaseReference, colorsValueEventListener);
        } else {
            buildUI();
        }
    }

    /**
     * Attaches the camera filter listener on every start. onStop detaches it, so there is at most
     * one registration between start and stop.
     */
    @Override
    public void onStart() {
        super.onStart();

        // CHILD_KEY_F0 pairs with the F0 port and thumb preferences written by
        // camFilterValueListener.
        camFilterDatabaseReference  = CamFilter.queryByKey(contentDatabaseReference, CamFilter.CHILD_KEY_F0, camFilterValueListener);
    }

    /**
     * Restores the tab after the camera and re-attaches the user listener. Both menu ids default
     * to main_sched when nothing has been stored yet.
     */
    @Override
    public void onResume() {
        super.onResume();

        // These are the ids written by onNavigationItemSelected. Tapping the camera stores
        // current=main_camera and the prior id as previous.
        int mMenuId = PreferencesWrapper.getCurrentMenuId(this, R.id.main_sched);
        int pMenuId = PreferencesWrapper.getPrevMenuId(this, R.id.main_sched);

        // coming back from the camera: restore the previously selected item
        if (mMenuId == R.id.main_camera && bottomNavigationView != null) {
            bottomNavigationView.getMenu().findItem(R.id.main_camera).setChecked(false);

            // For example, maps then camera stores prev=main_maps. On return, maps is checked
            // again and selected. The selection listener then runs with currentMenuId still
            // main_camera, so it commits a new map fragment and stores the pair (main_camera,
            // main_maps).
            MenuItem selectedMenuItem = bottomNavigationView.getMenu().findItem(pMenuId);

            if (selectedMenuItem != null) {
                selectedMenuItem.setChecked(true);
                bottomNavigationView.setSelectedItemId(pMenuId);
            }
        }

        FirebaseUser firebaseUser = this.authUtils.getCurrentUser();
        DebugLog.w(this, "onResume firebaseUserNotNull:" + (firebaseUser != null? "Okay" : "NULL") + "***");

        // With no signed-in user, doPostLogout is run. The method then continues to the listener
        // step with the null user.
        if (firebaseUser == null) {
            AppUtils.doPostLogout(this);
        }

        // Skipped only while the selected fragment is a ScheduleFragment. On the first resume
        // selectedFragment is null, so the listener is attached.
        if (!(selectedFragment instanceof ScheduleFragment)) {
            userDatabaseReference = User.addListener(firebaseUser, userValueListener); // listen to user value
        }

    }

    /**
     * Applies one feature JSON object to preferences. For each of 17 fixed keys it parses the
     * entry and stores its billing, status and title under fixed preference keys. A missing key,
     * or a null wrapper, only sets that feature's status to false and leaves its billing and title
     * as stored. Returns true exactly when the wrapper is non-null. For example, {"expert":{...}}
     * alone enables or disables experts from its parsed status and disables the 16 other features.
     */
    private boolean saveFeatures(JSONObjectWrapper jsonObjectWrapper) {
        DebugLog.w(this, "saveFeatures jsonObjectWrapper:" + (jsonObjectWrapper != null? jsonObjectWrapper.toString() : "NULL") + "***");
        boolean save = (jsonObjectWrapper != null);
        Feature feature;

        // get falls back to an empty wrapper, so a present key always yields a Feature to parse.
        if (save && jsonObjectWrapper.has("expert")) {
            feature = Feature.parseFeature(this, jsonObjectWrapper.get("expert", new JSONObjectWrapper()));
            PreferencesWrapper.setInfoBilling(this, "info_billing_experts", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_experts", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_experts_title", feature.title);
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_experts", false);
        }

        if (save && jsonObjectWrapper.has("partner")) {
            feature = Feature.parseFeature(this, jsonObjectWrapper.get("partner", new JSONObjectWrapper()));
            PreferencesWrapper.setInfoBilling(this, "info_billing_partners", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_partners", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_partners_title", feature.title);
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_partners", false);
        }

        if (save && jsonObjectWrapper.has("designTeam")) {
            feature = Feature.parseFeature(this, jsonObjectWrapper.get("designTeam", new JSONObjectWrapper()));
            PreferencesWrapper.setInfoBilling(this, "info_billing_design_team", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_design_team", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_design_team_title", feature.title);
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_design_team", false);
        }

        if (save && jsonObjectWrapper.has("exhibitor")) {
            feature = Feature.parseFeature(this, jsonObjectWrapper.get("exhibitor", new JSONObjectWrapper()));
            PreferencesWrapper.setInfoBilling(this, "info_billing_exhibitors", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_exhibitors", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_exhibitors_title", feature.title);
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_exhibitors", false);
        }

        if (save && jsonObjectWrapper.has("awardees")) {
            feature = Feature.parseFeature(this, jsonObjectWrapper.get("awardees", new JSONObjectWrapper()));
            PreferencesWrapper.setInfoBilling(this, "info_billing_awardees", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_awardees", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_awardess_title", feature.title);
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_awardees", false);
        }

        if (save && jsonObjectWrapper.has("aboutEvent")) {
            feature = Feature.parseFeature(this, jsonObjectWrapper.get("aboutEvent", new JSONObjectWrapper()));
            PreferencesWrapper.setInfoBilling(this, "info_billing_about_event", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_about_event", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_about_event_title", feature.title);
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_about_event", false);
        }

        if (save && jsonObjectWrapper.has("aboutGanapp")) {
            feature = Feature.parseFeature(this, jsonObjectWrapper.get("aboutGanapp", new JSONObjectWrapper()));
            PreferencesWrapper.setInfoBilling(this, "info_billing_about_ganapp", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_about_ganapp", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_about_ganapp_title", feature.title);
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_about_ganapp", false);
        }

        if (save && jsonObjectWrapper.has("aboutMellavo")) {
            feature = Feature.parseFeature(this, jsonObjectWrapper.get("aboutMellavo", new JSONObjectWrapper()));
            PreferencesWrapper.setInfoBilling(this, "info_billing_about_mellavo", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_about_mellavo", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_about_mellavo_title", feature.title);
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_about_mellavo", false);
        }

        if (save && jsonObjectWrapper.has("eventFeedback")) {
            feature = Feature.parseFeature(this, jsonObjectWrapper.get("eventFeedback", new JSONObjectWrapper()));
            PreferencesWrapper.setInfoBilling(this, "info_billing_event_feedback", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_event_feedback", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_event_feedback_title", feature.title);
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_event_feedback", false);
        }

        if (save && jsonObjectWrapper.has("privacyPolicy")) {
            feature = Feature.parseFeature(this, jsonObjectWrapper.get("privacyPolicy", new JSONObjectWrapper()));
            PreferencesWrapper.setInfoBilling(this, "info_billing_privacy_policy", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_privacy_policy", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_privacy_title", feature.title);
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_privacy_policy", false);
        }

        if (save && jsonObjectWrapper.has("termsOfUse")) {
            feature = Feature.parseFeature(this, jsonObjectWrapper.get("termsOfUse", new JSONObjectWrapper()));
            PreferencesWrapper.setInfoBilling(this, "info_billing_terms_of_use", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_terms_of_use", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_terms_title", feature.title);
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_terms_of_use", false);
        }

        if (save && jsonObjectWrapper.has("survey")) {
                feature = Feature.parseFeature(this, jsonObjectWrapper.get("survey", new JSONObjectWrapper()));
                PreferencesWrapper.setInfoBilling(this, "info_billing_survey", feature.billing);
                PreferencesWrapper.setInfoStatus(this, "enable_info_survey", feature.status);
                PreferencesWrapper.setInfoLabel(this, "info_survey_title", feature.title);
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_survey", false);
        }

        // questions are only enabled for organizers
        User user = this.userRealm.where(User.class).findFirst();
        // The first User row in userRealm decides organizer status. The question entry needs both
        // its key and that status; otherwise it is disabled.
        if (save && jsonObjectWrapper.has("question") && user.isOrganizer()) {
            feature = Feature.parseFeature(this, jsonObjectWrapper.get("question", new JSONObjectWrapper()));
            PreferencesWrapper.setInfoBilling(this, "info_billing_questions", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_questions", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_questions_title", feature.title);
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_questions", false);
        }

        if (save && jsonObjectWrapper.has("schedule")) {
            feature = Feature.parseFeature(this, jsonObjectWrapper.get("schedule", new JSONObjectWrapper()));
            PreferencesWrapper.setInfoBilling(this, "info_billing_schedule", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_schedule", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_schedule_title", feature.title);
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_schedule", false);
        }

        if (save && jsonObjectWrapper.has("salesSystem")) {
            feature = Feature.parseFeature(this, jsonObjectWrapper.get("salesSystem", new JSONObjectWrapper()));
            PreferencesWrapper.setInfoBilling(this, "info_billing_sales", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_sales", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_schedule_sales", feature.title);
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_sales", false);
        }

        if (save && jsonObjectWrapper.has("tagBoard")) {
            feature = Feature.parseFeature(this, jsonObjectWrapper.get("tagBoard", new JSONObjectWrapper()));
            PreferencesWrapper.setInfoBilling(this, "info_billing_tagboard", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_tagboard", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_schedule_tagboard", feature.title);
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_tagboard", false);
        }

        if (save && jsonObjectWrapper.has("engagement")) {
            feature = Feature.parseFeature(this, jsonObjectWrapper.get("engagement", new JSONObjectWrapper()));
            PreferencesWrapper.setInfoBilling(this, "info_billing_engagement", feature.billing);
            PreferencesWrapper.setInfoStatus(this, "enable_info_engagement", feature.status);
            PreferencesWrapper.setInfoLabel(this, "info_engagement_title", feature.title);
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_engagement", false);
        }

        // Callers use false to fall back to fetchFeatures.
        return save;
    }

    /**
     * Pairs with the attach in onResume. No user updates are processed while the activity is
     * paused.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (userDatabaseReference != null) {
            userDatabaseReference.removeEventListener(userValueListener); // stop listening to user value
        }
    }

    /**
     * On each user value, refreshes the local profile. When the node is missing, only the auth
     * display name and email are written locally, with the remaining fields empty. Every call also
     * starts a new one-shot last-update check for the features.
     */
    private ValueEventListener userValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(MainActivity.this, "onDataChange user dataSnapshot:" + (dataSnapshot != null? dataSnapshot.toString() : "NULL") + "***");

            if (dataSnapshot.exists()) {
                AppUtils.updateProfile(MainActivity.this, MainActivity.this.userRealm, dataSnapshot);
            } else {
                // update profile in local db
                FirebaseUser firebaseUser = authUtils.getCurrentUser();
                User.updateUserLocal(MainActivity.this.userRealm, firebaseUser.getDisplayName(), null, firebaseUser.getEmail(), null, null, null, null, null, "");
            }

            // Overwrites the previous reference. That earlier listener has already detached, or
            // will detach, on its own answer.
            luFeaturesDatabaseReference = LastUpdate.query(contentDatabaseReference, luFeaturesValueListener, LastUpdate.KEY_NODE_FEATURES);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // A refused user read does not start a features check.
            DebugLog.w(MainActivity.this, "onCancelled databaseError:" + (databaseError!= null? databaseError.getDetails() : "NULL") + "***");
        }
    };

    /**
     * Detaches the camera filter listener before super.onStop(), pairing with onStart.
     */
    @Override
    public void onStop() {
        if (camFilterDatabaseReference != null) {
            camFilterDatabaseReference.removeEventListener(camFilterValueListener);
        }

        super.onStop();
    }



    /**
     * The camera item only launches PBCameraActivity and leaves the current fragment in place. Any
     * other known item creates a new fragment instance. Every selection, the camera included, is
     * recorded as the new current id, with the old one as previous.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        int mMenuId = item.getItemId();

        String tag = null;
        if (mMenuId == R.id.main_camera) {
            startActivity(new Intent(MainActivity.this, PBCameraActivity.class));
        } else {
            switch (item.getItemId()) {
                case R.id.main_info:
                    tag = "main_info";
                    selectedFragment = new InformationFragment();
                    break;
                case R.id.main_maps:
                    tag = "main_maps";
                    selectedFragment = new VenueMapFragment();
                    break;
                case R.id.main_profile:
                    tag = "main_profile";
                    selectedFragment = new ProfileFragment();
                    break;
                case R.id.main_sched:
                    tag = "main_sched";
                    selectedFragment = new ScheduleFragment();
                    break;
                default:
                    tag = null;
                    break;
            }

            // Re-selecting the item already shown does nothing, so reselection does not reset the
            // tab's fragment.
            if (selectedFragment != null && this.currentMenuId != mMenuId) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.navigation_container, selectedFragment, tag);
                // Unlike commit, this does not throw when the activity state has already been
                // saved, at the cost of losing the change if the state is restored.
                transaction.commitAllowingStateLoss(); // commit changes and allows state loss
            }

        }

        int pMenuId = this.currentMenuId; // save previous menu id
        this.currentMenuId = mMenuId;

        // Stored for onResume, which uses the pair to leave the camera item and re-select the
        // previous one.
        PreferencesWrapper.setPrevCurrentMenuId(this, pMenuId, this.currentMenuId);

        // Returning true lets the bar display the tapped item as selected.
        return true;
    }


}
