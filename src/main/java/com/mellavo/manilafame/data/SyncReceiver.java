/*
 * Receives SyncService's completion broadcast and passes its success flag to a SyncCallback. It
 * carries no state beyond the callback it was given.
 */
package com.mellavo.manilafame.data;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears SyncService's completion broadcast (registered through AppUtils.registerSyncListener)
 * and passes its outcome to the callback.
 */
public class SyncReceiver extends BroadcastReceiver {

    public static final String ACTION_SYNC_COMPLETED = "com.mellavo.manilafame.ACTION_SYNC_COMPLETED";
    /**
     * Added by SyncService as true when the sheet rows were read, and false when they were not.
     */
    public static final String EXTRA_SUCCESS = "com.mellavo.manilafame.EXTRA_SUCCESS";

    private final SyncCallback callback;

    public SyncReceiver(SyncCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A broadcast without the extra counts as a failure.
        callback.onSyncCompleted(intent.getBooleanExtra(EXTRA_SUCCESS, false));
    }

    public interface SyncCallback {

        void onSyncCompleted(boolean success);
    }
}
