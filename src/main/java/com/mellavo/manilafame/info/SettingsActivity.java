/*
 * Hosts a preference screen of app settings inside a toolbar layout. The nested fragment loads its
 * preferences from XML, sends an analytics event when push notifications are toggled, and handles
 * clicks on logout and on exiting the current event. Both actions ask for confirmation first.
 * Logout clears event data and then signs out through the activity's authUtils. Exit clears event
 * data and old cached files when the stored event code passes validation, then always opens the
 * code list. The change listener is registered in onCreate and unregistered in onDestroy.
 */
package com.mellavo.manilafame.info;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aplit.dev.utilities.FormatUtility;
import com.aplit.dev.utilities.Utilities;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.ui.FirebaseActivity;
import com.mellavo.manilafame.util.AppUtils;
import com.mellavo.manilafame.util.PreferencesWrapper;

public class SettingsActivity extends FirebaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_toolbar_fragment);

        setupActionBar(true, getString(R.string.navigation_settings));

        // Uses the framework fragment manager because SettingsFragment extends
        // android.preference.PreferenceFragment.
        getFragmentManager().beginTransaction().replace(R.id.main_container, new SettingsFragment()).commit();
    }

    /**
     * Event data delivered here is ignored.
     */
    @Override
    public void eventOutput(Event eventData) {

    }

    @Override
    public boolean listenToEvent() {
        return true;
    }

    /**
     * Reaches authUtils by casting getActivity() to SettingsActivity, so it must be hosted only by
     * that activity.
     */
    public static class SettingsFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener {

        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = super.onCreateView(inflater, container, savedInstanceState);

            // The view from super may be null, so it is checked before painting the background
            // white.
            if(v != null) v.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));

            return v;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            DebugLog.w(getActivity(), "Preference STAND_ALONE");
            addPreferencesFromResource(R.xml.settings_stand_alone_pref);

            // Set up a listener whenever a key changes
            PreferencesWrapper.registerPreferenceChangeListener(getActivity(), this);

            // The preference XML must define "pref_key_logout" and "pref_key_exit_event", otherwise
            // findPreference returns null here.
            getPreferenceScreen().findPreference("pref_key_logout").setOnPreferenceClickListener(this);
            getPreferenceScreen().findPreference("pref_key_exit_event").setOnPreferenceClickListener(this);
        }

        @Override
        public void onDestroy() {

            // Unregisters the listener added in onCreate, so the fragment stops receiving changes
            // after it is destroyed.
            PreferencesWrapper.unRegisterPreferenceChangeListener(getActivity(), this);
            super.onDestroy();
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String preferenceKey) {
            // Only the push notification key is reported; every other key falls through with no
            // action.
            switch (preferenceKey) {
                case "pref_key_pushnotif":
                    AnalyticsUtils.sendEvent("toggle_notification", "item_name", PreferencesWrapper.getEventCode(getActivity()));
                    break;

                default:
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            String preferenceKey = preference.getKey();

            DebugLog.w(getActivity(), "onPreferenceClick preferenceKey:" + preferenceKey + "***");

            switch (preferenceKey) {
                case "pref_key_logout":

                    new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.confirm_logout)).setPositiveButton(getActivity().getString(R.string.logout), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            AnalyticsUtils.sendEvent("logout");
                            // Event data is cleared before sign-out starts; AppUtils.doPostLogout
                            // runs only once the sign-out callback fires.
                            PreferencesWrapper.clearAllEventData(getActivity());

                            ((SettingsActivity) getActivity()).authUtils.doFirebaseSignOut(getActivity(), new AuthUtils.OnSignOutListener() {
                                @Override
                                public void onPostLogout() {
                                    AppUtils.doPostLogout(getActivity());
                                }
                            });
                        }
                    }).setNegativeButton(getActivity().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();

                    // Returning true marks the click as handled; the dialog's result is applied
                    // later, in its button callbacks.
                    return true;

                case "pref_key_exit_event":
                    new AlertDialog.Builder(getActivity()).setMessage(getString(R.string.confirm_exit_event)).setPositiveButton(getActivity().getString(R.string.exit_event), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            String eventCode = PreferencesWrapper.getEventCode(getActivity());

                            // Analytics, clearing and cache deletion happen only when
                            // FormatUtility.isValidTrim accepts the code. launchCodeList runs in
                            // either case.
                            if(FormatUtility.isValidTrim(eventCode)) {
                                AnalyticsUtils.sendEvent("exit_event", "item_name", eventCode);

                                PreferencesWrapper.clearAllEventData(getActivity());

                                // The returned string is used only for the log line below.
                                String resultString = Utilities.deleteOldCachedFiles(getActivity().getCacheDir(), 3);
                                DebugLog.e(getActivity(), "DeleteCachedFiles resultString:" + resultString + "#######");
                            }

                            AppUtils.launchCodeList(getActivity());
                        }
                    }).setNegativeButton(getActivity().getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    }).show();

                    return true;

                default:
                    DebugLog.w(SettingsActivity.class.getSimpleName(), "Preference not recognized");
                    // Returning false leaves the click unhandled for any unrecognized key.
                    return false;
            }
        }
    }
}
