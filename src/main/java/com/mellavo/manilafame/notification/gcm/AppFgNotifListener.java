package com.mellavo.manilafame.notification.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered while a screen is in the foreground; tells its callback that a message arrived.
 */
public class AppFgNotifListener extends BroadcastReceiver {

    private NotificationCallback callback;

    public void setCallback(NotificationCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (callback != null) {
            callback.onMessageReceived();
        }
    }

    public interface NotificationCallback {
        void onMessageReceived();
    }
}
