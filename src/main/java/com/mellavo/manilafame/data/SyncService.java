/*
 * Syncs notifications from a spreadsheet feed into the default Realm. syncNotifications reads the
 * sheet key from the event stored in preferences and starts an AsyncTask. That task fetches the
 * feed off the main thread, and on the main thread it inserts each row whose id is not yet stored.
 * Every run ends with a local ACTION_SYNC_COMPLETED broadcast that SyncReceiver hears, with
 * success meaning only that the feed was read.
 */
package com.mellavo.manilafame.data;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.aplit.dev.wrappers.JSONObjectWrapper;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.manilafame.data.model.Event;
import com.mellavo.manilafame.data.model.Notification;
import com.mellavo.manilafame.util.PreferencesWrapper;
import com.mellavo.manilafame.util.SheetsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import io.realm.Realm;

/**
 * Fetches the rows of the event's notification sheet (the cached event's notifSheetKey) off the
 * main thread, stores the rows not yet known as Notifications in the default Realm and
 * broadcasts the outcome to SyncReceiver.
 */
public class SyncService {

    /** The kind of sync a screen asks for; notifications are the only kind. */
    public static final int TYPE_NOTIFICATIONS = 1;

    /**
     * Column keys of the sheet feed; each holds a cell object read through text().
     */
    private static final String KEY_TITLE = "gsx$title";
    private static final String KEY_MESSAGE = "gsx$message";

    /**
     * Returns at once; the result arrives later as the completion broadcast.
     */
    public static void syncNotifications(Context context, int type, String objectId) {
        DebugLog.w(SyncService.class.getSimpleName(), "syncNotifications type:" + type + "|objectId:" + objectId + "***");
        String sheetKey = null;
        try {
            // If the stored event cannot be parsed, the key stays null and the task still runs,
            // reporting failure.
            sheetKey = new Event(new JSONObjectWrapper(PreferencesWrapper.getContentProperties(context))).notifSheetKey;
        } catch (Exception e) {
            PrintException.print(SyncService.class.getSimpleName(), e);
        }
        // The application context is passed so the task holds no reference to a screen.
        new SyncNotificationsTask(context.getApplicationContext()).execute(sheetKey);
    }

    private static class SyncNotificationsTask extends AsyncTask<String, Void, JSONArray> {

        private final Context context;

        SyncNotificationsTask(Context context) {
            this.context = context;
        }

        /** The sheet's entry rows, or null when there is no sheet or it cannot be read. */
        @Override
        protected JSONArray doInBackground(String... params) {
            // A null or empty key skips the network call and ends in a failure broadcast.
            if (TextUtils.isEmpty(params[0])) return null;
            try {
                // Only the sheet's first worksheet is read.
                String feed = SheetsUtil.getDataFromGoogleSheets(SheetsUtil.getSpreadSheetListURL(params[0], 1));
                // A feed without an entry array gives null, the same as a failed read.
                return new JSONObject(feed).optJSONArray("entry");
            } catch (Exception e) {
                PrintException.print(SyncService.class.getSimpleName(), e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(final JSONArray rows) {
            if (rows != null) {
                // A Realm instance is opened for this transaction only and closed right after it.
                Realm defaultRealm = Realm.getDefaultInstance();
                defaultRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        for (int i = 0; i < rows.length(); i++) {
                            JSONObject row = rows.optJSONObject(i);
                            // text() accepts a null row and returns "", so the id check below also
                            // skips null rows.
                            String id = text(row, "id");
                            // Rows already stored are skipped, so repeated syncs never make
                            // duplicate notifications or overwrite earlier ones.
                            if (row == null || TextUtils.isEmpty(id)
                                    || realm.where(Notification.class).equalTo("id", id).findFirst() != null) continue;
                            // The id is set right after creation, inside the same transaction.
                            Notification notification = realm.createObject(Notification.class);
                            notification.id = id;
                            notification.title = text(row, KEY_TITLE);
                            notification.message = text(row, KEY_MESSAGE);
                            // An unparseable or empty time stores 0.
                            notification.timestamp = toMillis(text(row, SheetsUtil.KEY_UPDATED));
                        }
                    }
                });
                // Closed only if it was opened, which happens only when rows were read.
                defaultRealm.close();
            }
            // Sent on every run, so a waiting screen always hears back; an empty but readable feed
            // still counts as success.
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(SyncReceiver.ACTION_SYNC_COMPLETED)
                    .putExtra(SyncReceiver.EXTRA_SUCCESS, rows != null));
        }
    }

    /** A sheet cell is an object holding its text under "$t". */
    private static String text(JSONObject row, String key) {
        // A missing row or cell gives "", never null.
        JSONObject cell = row != null ? row.optJSONObject(key) : null;
        return cell != null ? cell.optString("$t") : "";
    }

    /** The feed's times look like 2019-04-10T08:15:30.123Z (UTC); the fraction is ignored. */
    private static long toMillis(String updated) {
        // The pattern stops at the seconds, so a time without them fails to parse and gives 0.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(updated).getTime();
        } catch (ParseException e) {
            // For example "" or "not-a-time" returns 0.
            return 0;
        }
    }
}
