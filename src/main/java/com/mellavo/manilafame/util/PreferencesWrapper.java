/*
 * Reads and writes the app's cached values as typed keys: content nodes as JSON strings, theme
 * colours, last-update timestamps, info flags and labels, menu ids and registration flags. The
 * private getString and putString give "" for a missing key and write with commit, so their
 * callers see the write finished; the other setters use apply. compareLastUpdate both tests and
 * records a timestamp, so a repeated call with the same value reports no change. clearAllEventData
 * removes every key outside the settings prefix, which includes every key declared here.
 */
package com.mellavo.manilafame.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.model.Colors;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.data.model.Stub;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Everything the app caches lives in the default shared preferences, which the settings screen
 * also uses. Content nodes are kept as the JSON strings the callers hand over.
 */
public class PreferencesWrapper {

    private static final String KEY_CONTENT_PROPERTIES = "content_properties";
    private static final String KEY_CONTENT_TABS = "content_tabs";
    /**
     * A prefix: the day's start and end are appended, e.g. start 100 and end 200 give
     * "content_agenda_100_200".
     */
    private static final String KEY_CONTENT_AGENDA = "content_agenda_";
    private static final String KEY_CONTENT_INFO_FEATURES = "content_info_features";
    private static final String KEY_CONTENT_PROF_FEATURES = "content_prof_features";
    private static final String KEY_COLORS = "content_colors";
    /**
     * This key and the next hold the timestamps that compareLastUpdate checks for the properties
     * and features nodes.
     */
    private static final String KEY_LU_PROPERTIES = "lastupdate_properties";
    private static final String KEY_LU_FEATURES = "lastupdate_features";
    private static final String KEY_PORT_URL_F0 = "camF0_port";
    private static final String KEY_THUMB_URL_F0 = "camF0_thumb";
    private static final String KEY_FRAMES_COUNT = "frames_count";
    /**
     * This key and the next are always written together by setPrevCurrentMenuId.
     */
    private static final String KEY_CURRENT_MENU_ID = "current_menu_id";
    private static final String KEY_PREV_MENU_ID = "prev_menu_id";
    /**
     * A prefix: setRegistered appends the caller's date key, giving one flag per date.
     */
    private static final String KEY_REGISTERED = "registered_";
    /** Keys of the settings screen; clearAllEventData keeps them. */
    private static final String PREFIX_SETTINGS = "pref_key_";

    /**
     * Every read and write below goes through this one store, so all keys share a namespace with
     * the settings screen and must stay distinct.
     */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * SharedPreferences keeps only a weak reference to listeners, so the caller must hold its
     * listener for as long as it should fire.
     */
    public static void registerPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Pass the same listener instance that was registered, or nothing is removed.
     */
    public static void unRegisterPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(listener);
    }

    /** The app is built for one event: its code is a string resource and names the content root. */
    public static String getEventCode(Context context) {
        // Read from resources on each call, so it never changes while the app runs and is not
        // cleared by clearAllEventData.
        return context.getString(R.string.event_code);
    }

    private static String getString(Context context, String key) {
        // A missing key yields "" rather than null, so the content getters return "" when nothing
        // is cached.
        return getDefaultSharedPreferences(context).getString(key, "");
    }

    private static boolean putString(Context context, String key, String value) {
        // commit writes to disk before returning and reports success; setContentAgenda and
        // setColors pass that result on, the other setters drop it.
        return getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    public static String getContentProperties(Context context) {
        return getString(context, KEY_CONTENT_PROPERTIES);
    }

    public static void setContentProperties(Context context, String json) {
        putString(context, KEY_CONTENT_PROPERTIES, json);
    }

    /** The stub of the cached event properties; null when none are cached. */
    public static Stub getStub(Context context) {
        try {
            // Any JSONException, from parsing the stored string or from building the Event, makes
            // this return null.
            return new Event(new JSONObjectWrapper(getContentProperties(context))).stub;
        } catch (JSONException e) {
            return null;
        }
    }

    public static String getContentTabs(Context context) {
        return getString(context, KEY_CONTENT_TABS);
    }

    public static void setContentTabs(Context context, String json) {
        putString(context, KEY_CONTENT_TABS, json);
    }

    /** One agenda array per day, keyed by the day's bounds. */
    public static String getContentAgenda(Context context, long start, long end) {
        // The key needs both bounds: a lookup with a different end than the one stored under finds
        // nothing and returns "".
        return getString(context, KEY_CONTENT_AGENDA + start + "_" + end);
    }

    public static boolean setContentAgenda(Context context, long start, long end, String json) {
        return putString(context, KEY_CONTENT_AGENDA + start + "_" + end, json);
    }

    public static String getContentInfoFeatures(Context context) {
        return getString(context, KEY_CONTENT_INFO_FEATURES);
    }

    public static void setContentInfoFeatures(Context context, String json) {
        putString(context, KEY_CONTENT_INFO_FEATURES, json);
    }

    public static void setContentProfFeatures(Context context, String json) {
        putString(context, KEY_CONTENT_PROF_FEATURES, json);
    }

    /** Keeps the non-null colours under their field names, which are also the colour resource names. */
    public static boolean setColors(Context context, Colors colors) {
        // A null Colors returns false and leaves any stored colours as they were.
        if (colors == null) return false;
        try {
            // The new object replaces the whole stored one, so a colour stored earlier but null
            // now is gone afterwards.
            JSONObject json = new JSONObject();
            // putOpt skips null values, so a null colour leaves no field and getColor returns ""
            // for that name.
            json.putOpt("primaryColor", colors.primaryColor);
            json.putOpt("secondaryColor", colors.secondaryColor);
            json.putOpt("onGoingColor", colors.onGoingColor);
            json.putOpt("headerTitleColor", colors.headerTitleColor);
            json.putOpt("headerLabelColor", colors.headerLabelColor);
            return putString(context, KEY_COLORS, json.toString());
        } catch (JSONException e) {
            return false;
        }
    }

    /** The stored colour string for a colour resource name, or "" when none is stored. */
    public static String getColor(Context context, String name) {
        try {
            String colors = getString(context, KEY_COLORS);
            // An empty store returns "" without parsing; a name the object lacks also gives ""
            // through optString.
            return TextUtils.isEmpty(colors) ? "" : new JSONObject(colors).optString(name);
        } catch (JSONException e) {
            // Stored text that is not valid JSON is treated as no colour.
            return "";
        }
    }

    /** True when timestamp differs from the stored one, i.e. the cached node is out of date; the new one is stored. */
    private static boolean compareLastUpdate(Context context, String key, long timestamp) {
        SharedPreferences preferences = getDefaultSharedPreferences(context);
        // A key never stored reads as 0, so the first call reports a change for any nonzero
        // timestamp; e.g. stored 5 and timestamp 7 gives true and stores 7, and a second call with
        // 7 gives false.
        boolean changed = preferences.getLong(key, 0) != timestamp;
        // apply updates the in-memory values at once, so the next compare sees the new timestamp
        // even before the disk write finishes.
        preferences.edit().putLong(key, timestamp).apply();
        return changed;
    }

    public static boolean compareLastUpdateProperties(Context context, long timestamp) {
        return compareLastUpdate(context, KEY_LU_PROPERTIES, timestamp);
    }

    public static boolean compareLastUpdateFeatures(Context context, long timestamp) {
        return compareLastUpdate(context, KEY_LU_FEATURES, timestamp);
    }

    public static long getInfoBilling(Context context, String key) {
        // -1 marks a key with nothing stored, keeping it apart from a stored 0.
        return getDefaultSharedPreferences(context).getLong(key, -1);
    }

    public static void setInfoBilling(Context context, String key, long billing) {
        getDefaultSharedPreferences(context).edit().putLong(key, billing).apply();
    }

    public static boolean getInfoStatus(Context context, String key) {
        // An unset status reads as false.
        return getDefaultSharedPreferences(context).getBoolean(key, false);
    }

    public static void setInfoStatus(Context context, String key, boolean status) {
        getDefaultSharedPreferences(context).edit().putBoolean(key, status).apply();
    }

    /** An empty stored label counts as none, so the default title shows. */
    public static String getInfoLabel(Context context, String key, String defaultLabel) {
        String label = getString(context, key);
        // Example: nothing stored, or "" stored, returns defaultLabel; "Maps" stored returns
        // "Maps".
        return TextUtils.isEmpty(label) ? defaultLabel : label;
    }

    public static void setInfoLabel(Context context, String key, String label) {
        putString(context, key, label);
    }

    public static String getPortUrlF0(Context context) {
        return getString(context, KEY_PORT_URL_F0);
    }

    public static void setPortUrlF0(Context context, String path) {
        putString(context, KEY_PORT_URL_F0, path);
    }

    public static void setThumbUrlF0(Context context, String path) {
        putString(context, KEY_THUMB_URL_F0, path);
    }

    public static void setFramesCount(Context context, int framesCount) {
        getDefaultSharedPreferences(context).edit().putInt(KEY_FRAMES_COUNT, framesCount).apply();
    }

    public static int getCurrentMenuId(Context context, int defaultId) {
        // defaultId comes back until setPrevCurrentMenuId has run once.
        return getDefaultSharedPreferences(context).getInt(KEY_CURRENT_MENU_ID, defaultId);
    }

    public static int getPrevMenuId(Context context, int defaultId) {
        return getDefaultSharedPreferences(context).getInt(KEY_PREV_MENU_ID, defaultId);
    }

    public static void setPrevCurrentMenuId(Context context, int prevMenuId, int currentMenuId) {
        // Both ids go in one edit, so a reader never sees one updated without the other once it is
        // applied.
        getDefaultSharedPreferences(context).edit().putInt(KEY_PREV_MENU_ID, prevMenuId)
                .putInt(KEY_CURRENT_MENU_ID, currentMenuId).apply();
    }

    public static void setRegistered(Context context, String dateKey) {
        // Only ever sets true; within this class only clearAllEventData removes the flag.
        getDefaultSharedPreferences(context).edit().putBoolean(KEY_REGISTERED + dateKey, true).apply();
    }

    public static boolean isSnsLogin(Context context) {
        // The key is NavigationUtils' constant, so this reads whatever is stored under that
        // constant; false when nothing is.
        return getDefaultSharedPreferences(context).getBoolean(NavigationUtils.TAG_SNS_LOGIN, false);
    }

    /** Drops every cached event value; the settings screen's own keys stay. */
    public static void clearAllEventData(Context context) {
        SharedPreferences preferences = getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // getAll returns a snapshot and removals go to the editor, so removing while iterating is
        // allowed.
        for (String key : preferences.getAll().keySet()) {
            // Keys starting with the settings prefix stay; every other key, including the colour,
            // menu and registration keys, is removed.
            if (!key.startsWith(PREFIX_SETTINGS)) editor.remove(key);
        }
        // commit, not apply, so the store is empty of event data when this returns.
        editor.commit();
    }
}
