/*
 * Cancels a notification by id: the two button actions from NotificationHelper carry the id in
 * "notiID", any other action carries it in "notificationId".
 */
package com.jaldavex.hidok.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the notification whose button was pressed.
 */
public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without the manager nothing can be cancelled, so the broadcast is ignored.
        if (manager == null) {
            return;
        }
        if (NotificationHelper.POSITIVE_CLICK.equals(action) || NotificationHelper.NEGATIVE_CLICK.equals(action)) {
            // Without the extra nothing is cancelled, so the default 0 is never used as an id.
            if (intent.hasExtra("notiID")) {
                manager.cancel(intent.getIntExtra("notiID", 0));
            }
        } else if (intent.hasExtra("notificationId")) {
            manager.cancel(intent.getIntExtra("notificationId", 0));
        }
    }
}
