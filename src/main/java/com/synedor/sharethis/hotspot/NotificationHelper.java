/*
 * Builds the notification shown while the hotspot runs. Tapping it opens ReceiveActivity, and its
 * STOP action sends the "hotspot_stop" action to HotspotService. On O and later it first registers
 * the silent "SHARE_THIS" channel the notification uses. It posts nothing itself;
 * cancelNotification removes whatever is shown under id 666.
 */
package com.synedor.sharethis.hotspot;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.synedor.sharethis.R;
import com.synedor.sharethis.activity.ReceiveActivity;

public class NotificationHelper {

    private final NotificationManager notificationManager;
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager =
                (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Runs on every build; creating a channel whose id already exists leaves a single channel and
     * only updates its name and description.
     */
    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // Create the NotificationChannel
            String CHANNEL_ID = "SHARE_THIS";
            String CHANNEL_NAME = "Share This";
            String CHANNEL_DESCRIPTION = "DES";
            int IMPORTANCE = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, IMPORTANCE);
            channel.setDescription(CHANNEL_DESCRIPTION);
            // A null sound makes every notification on this channel silent.
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
    }

    public Notification buildNotification() {
        Intent intentOpenApp = new Intent(context, ReceiveActivity.class);
        intentOpenApp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a matching pending intent and replaces
        // its extras. The activity and service intents target different components, so they do not
        // collide.
        PendingIntent contentIntent =
                PendingIntent.getActivity(
                        context, 0, intentOpenApp, PendingIntent.FLAG_UPDATE_CURRENT);

        createChannel();

        Intent stopIntent = new Intent(context, HotspotService.class).setAction("hotspot_stop");
        PendingIntent stopPendingIntent =
                PendingIntent.getService(
                        context, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "SHARE_THIS");
        builder.setContentTitle("ShareThis");
        builder.setContentText("HotSpot Running...");
        builder.setContentIntent(contentIntent);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(R.mipmap.ic_launcher);
        builder.addAction(1, "STOP", stopPendingIntent);
        builder.setChannelId("SHARE_THIS");
        return builder.build();
    }

    public void cancelNotification() {
        // Removes only a notification posted with id 666 and no tag, so the caller must post
        // buildNotification's result under that id.
        notificationManager.cancel(666);
    }
}
