/*
 * Lets a fragment start a notification sync and learn when it ends. doRefreshData first registers
 * a SyncReceiver whose completion reaches onSyncCompleted, and only then starts SyncService.
 * onSyncCompleted passes the result to onRefreshDataFinished and unregisters the receiver. When
 * offline, the user sees a toast, and the caller is told through onRefreshCancelled.
 */
package com.mellavo.manilafame.ui;

import android.widget.Toast;

import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.manilafame.R;
import com.mellavo.manilafame.data.SyncReceiver;
import com.mellavo.manilafame.data.SyncService;
import com.mellavo.manilafame.util.AppUtils;

public abstract class RefreshFragment extends FirebaseFragment implements SyncReceiver.SyncCallback {

    private SyncReceiver syncReceiver;

    @Override
    public void onSyncCompleted(boolean success) {

        onRefreshDataFinished(success);

        AppUtils.unregisterSyncListener(context, syncReceiver);
    }

    @Override
    public void onDestroy() {
        // Unregisters in case the fragment is destroyed while a sync is still pending.
        if (syncReceiver != null)
            AppUtils.unregisterSyncListener(context, syncReceiver);
        super.onDestroy();
    }

    protected abstract void onRefreshData();

    protected abstract void onRefreshDataFinished(boolean success);

    /**
     * type and objectId are passed unchanged to SyncService.syncNotifications.
     */
    public void doRefreshData(String objectId, int type, OnRefreshCallback onRefreshCallback) {

        if (DeviceUtils.isOnline(context)) {

            // Registered before the sync starts, so its completion cannot be missed. A receiver of
            // a refresh still pending is dropped first.
            if (syncReceiver != null)
                AppUtils.unregisterSyncListener(context, syncReceiver);
            syncReceiver = AppUtils.registerSyncListener(context, RefreshFragment.this);
            SyncService.syncNotifications(context, type, objectId);

        } else {

            Toast.makeText(context, getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
            // The callback is used only on this offline path; success and failure of a started
            // sync arrive through onRefreshDataFinished instead.
            onRefreshCallback.onRefreshCancelled();
        }
    }

    public interface OnRefreshCallback {

        void onRefreshCancelled();
    }

}
