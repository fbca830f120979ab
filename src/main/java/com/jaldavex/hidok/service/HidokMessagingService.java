/*
 * Receives Firebase messages and shows each one as a high-priority notification, taking its text
 * from the data payload keys "title" and "body". When "notif_type" is "1", two attendance buttons
 * are added that broadcast to NotificationReceiver. The path runs from onMessageReceived to
 * showHeadsUpNotification, which ensures a channel via createNotificationChannel on Android O and
 * later. The built notification is then handed to NotificationHelper. PendingIntent flags are
 * chosen per SDK level because Android 12 requires an explicit mutability flag.
 */
package com.jaldavex.hidok.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jaldavex.hidok.R;
import com.jaldavex.hidok.activity.HomeMenuActivity;
import com.jaldavex.hidok.activity.NotifikasiActivity;
import com.jaldavex.hidok.activity.SplashActivity;

import java.util.Random;

public class HidokMessagingService extends FirebaseMessagingService {

    private static final String TAG = HidokMessagingService.class.getSimpleName();

    /**
     * Only the superclass is informed of the token; this service does not send it anywhere.
     */
    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // An empty data map still passes this check and produces a notification with no title or
        // body.
        if (remoteMessage.getData() != null) {
            showHeadsUpNotification(remoteMessage);
        }
    }

    private void showNotification(RemoteMessage.Notification notification) {
        int notifyID = 3;

        Intent resultIntent = new Intent(this, HomeMenuActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent resultPendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            resultPendingIntent = PendingIntent.getActivity(this, notifyID, resultIntent, PendingIntent.FLAG_MUTABLE);
        }
        else {
            //For All Devices Less than Android 12
            resultPendingIntent = PendingIntent.getActivity(this, notifyID, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        }

        String channelId = getString(R.string.default_notification_channel_id);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.logo_splash)
                        .setContentTitle(notification.getTitle())
                        .setContentText(notification.getBody())
                        .setAutoCancel(true)
                        .setSound(notificationSound)
                        .setContentIntent(resultPendingIntent);

        NotificationManager notificationManager = (NotificationManager)  getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationManager != null) {
            notificationManager.notify(notifyID, notificationBuilder.build());
        }
    }

    /**
     * Uses the fixed notification id 1, so each call replaces the previous notification; notifyID
     * 3 serves only as the PendingIntent request code. A tap opens SplashActivity when the process
     * is not in the foreground and NotifikasiActivity otherwise, with "extra_isHadir" set to true.
     */
    public void headsUpNotification(RemoteMessage remoteMessage) {
        int notifyID = 3;
        ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
        //here importance can see same as usage
        ActivityManager.getMyMemoryState(myProcess);
        Boolean inBackground = myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;

        Intent tapIntent;

        if(inBackground){
            tapIntent = new Intent(this, SplashActivity.class);
        }else {
            tapIntent = new Intent(this, NotifikasiActivity.class);
        }

        tapIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tapIntent.putExtra("extra_isHadir", true);

        PendingIntent pIntent;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            //For 12 APK Devices
            pIntent = PendingIntent.getActivity(this, notifyID, tapIntent, PendingIntent.FLAG_MUTABLE);
        }
        else {
            //For All Devices Less than Android 12
            pIntent = PendingIntent.getActivity(this, notifyID, tapIntent, PendingIntent.FLAG_ONE_SHOT);
        }

        // Channels exist only from Android O. Before it, the app name is passed as the channel id,
        // which NotificationCompat ignores on those versions.
        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? createNotificationChannel(getString(R.string.notification_channel_id), getString(R.string.notification_channel_name))
                : getString(R.string.app_name);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.drawable.logo_splash)
                .setAutoCancel(true)
                .setColor(Color.parseColor("#F15A25"))
                .setContentTitle(remoteMessage.getData().get("title"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(remoteMessage.getData().get("body")))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.logo_splash))
                .setContentText(remoteMessage.getData().get("body"))
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pIntent); // open activity (if activity on tap)

        // Only type "1" gets buttons. "Ya, Saya hadir" reuses the tap intent, and "Tidak"
        // broadcasts with notificationId 1, which matches the id passed to notify. A missing or
        // other type keeps just the tap action already set.
        if((remoteMessage.getData().get("notif_type")) != null){
            if ((remoteMessage.getData().get("notif_type")).equals("1")) {
                Intent actionIntent = new Intent(getBaseContext(), NotificationReceiver.class);
                // Set Notification ID to be closed on Click
                actionIntent.putExtra("notificationId", 1);
                PendingIntent actionPendingIntent = PendingIntent.getBroadcast(getBaseContext(), 0, actionIntent, 0);

                notificationBuilder.addAction(android.R.drawable.ic_menu_view, "Ya, Saya hadir", pIntent);
                notificationBuilder.addAction(android.R.drawable.ic_delete, "Tidak", actionPendingIntent);


            }else{
                notificationBuilder.setContentIntent(pIntent);
            }
        }else {
            notificationBuilder.setContentIntent(pIntent);
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        manager.notify(1, notificationBuilder.build());
    }

    /**
     * Creates a high-importance channel so messages can appear as heads-up, with the accent light
     * colour and full content on the lock screen. An app cannot raise or lower an existing
     * channel's importance by recreating it, so a channel that already exists keeps its first
     * settings. The id is returned for use by the builder.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    private String createNotificationChannel(String channelID, String channelNAME) {
        NotificationChannel channel = new NotificationChannel(channelID, channelNAME, NotificationManager.IMPORTANCE_HIGH);
        channel.setLightColor(getColor( R.color.colorAccent));
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.createNotificationChannel(channel);
        }
        return channelID;
    }


    /**
     * A random id lets notifications stack instead of replacing each other. The same id is the
     * request code for both action broadcasts and travels in them as "notiID".
     */
    public void showHeadsUpNotification(RemoteMessage message) {
        int notificationId = (new Random()).nextInt();

        Intent intent   = new Intent(this, NotifikasiActivity.class);
        PendingIntent pendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // On Android 12 and later, every message's tap shares request code 0. This works
            // because the intent carries no extras.
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_MUTABLE);
        }
        else {
            // One-shot: each message needs its own, so a tap leaves the others' taps working.
            pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT);
        }

        Intent positiveIntent = new Intent(this, NotificationReceiver.class);
        positiveIntent.putExtra("notiID", notificationId);
        // The distinct actions keep the positive and negative PendingIntents separate even though
        // they share a request code. Without them, the second getBroadcast would match and return
        // the first.
        positiveIntent.setAction(NotificationHelper.POSITIVE_CLICK);
        PendingIntent positivePendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            positivePendingIntent = PendingIntent.getBroadcast(this, notificationId, positiveIntent, PendingIntent.FLAG_MUTABLE);
        }
        else {
            // Before Android 12, FLAG_CANCEL_CURRENT replaces any earlier broadcast with the same
            // request code and action.
            positivePendingIntent = PendingIntent.getBroadcast(this, notificationId, positiveIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }


        Intent negativeIntent = new Intent(this, NotificationReceiver.class);
        negativeIntent.putExtra("notiID", notificationId);
        negativeIntent.setAction(NotificationHelper.NEGATIVE_CLICK);
        PendingIntent negativePendingIntent;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            negativePendingIntent = PendingIntent.getBroadcast(this, notificationId, negativeIntent, PendingIntent.FLAG_MUTABLE);
        }
        else {
            negativePendingIntent = PendingIntent.getBroadcast(this, notificationId, negativeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        }

        String channelId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? createNotificationChannel(getString(R.string.notification_channel_id), getString(R.string.notification_channel_name))
                : getString(R.string.app_name);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher_trans)
                .setAutoCancel(true)
                .setContentTitle(message.getData().get("title"))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message.getData().get("body")))
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentText(message.getData().get("body"))
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent); //open activity (if activity on tap)

        // Both branches set high priority and an empty vibration pattern. From Android O, the
        // channel's settings govern sound, vibration and importance, so these builder values
        // matter only on older versions.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH).setVibrate(new long[0]);
        } else {
            notificationBuilder.setPriority(Notification.PRIORITY_HIGH).setVibrate(new long[0]);
        }

        if (message.getData().get("notif_type") != null) {
            if (message.getData().get("notif_type").equals("1")) {
                notificationBuilder.addAction(new NotificationCompat.Action(
                        android.R.drawable.ic_menu_view, "Ya, Saya hadir",
                        positivePendingIntent));
                notificationBuilder.addAction(new NotificationCompat.Action(
                        R.drawable.ic_close, "Tidak",
                        negativePendingIntent));
            }
        }


        // The notification is shown under the same random id that the action intents carry.
        NotificationHelper.showNotification(this, notificationId, notificationBuilder.build());
    }
}
