/*
 * Holds the two action strings that notification buttons carry and posts notifications through the
 * system NotificationManager.
 */
package com.jaldavex.hidok.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationHelper {

    public static final String POSITIVE_CLICK = "com.jaldavex.hidok.action.POSITIVE_CLICK";
    public static final String NEGATIVE_CLICK = "com.jaldavex.hidok.action.NEGATIVE_CLICK";

    public static void showNotification(Context context, int notificationId, Notification notification) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the service is unavailable the notification is silently dropped.
        if (manager != null) {
            // Posting again with the same id replaces the notification already shown.
            manager.notify(notificationId, notification);
        }
    }
}
