/*
 * Receives messaging pushes and only logs each one's id, notification part and data map; token
 * handling comes from the parent service.
 */
package com.synedor.sharethis;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

public class NotificationMessagingService extends NotificataionIDListenerService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFMService", "FCM Message Id: " + remoteMessage.getMessageId());
        Log.d("MyFMService", "FCM Notification Message: " +
                remoteMessage.getNotification());
        Log.d("MyFMService", "FCM Data Message: " + remoteMessage.getData());

    }
}
