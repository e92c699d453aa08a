/*
 * Turns each push message into a system notification, with the text of the "message" extra as
 * content and the app name as title.
 */
package com.bririno.janus.pushnotification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.faac.jms.R;

import timber.log.Timber;

/**
 * Receives the push messages the server sends through the messaging service and shows each as a
 * notification.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

    private static final String CHANNEL = "push_notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        Timber.i("push message: %s", message);
        // An empty or absent message is logged but no notification is shown.
        if (message == null || message.isEmpty())
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from Android 8.0 (O); creating one that already exists keeps the
        // existing channel, so repeating this on every message still leaves one channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
        // The id is the message's hash, so a repeated identical message replaces its earlier
        // notification instead of adding another one.
        manager.notify(message.hashCode(), new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.icon_notification_not_read)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setAutoCancel(true)
                .build());
    }
}
