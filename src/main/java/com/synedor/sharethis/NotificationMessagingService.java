package com.synedor.sharethis;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.v;

public class NotificationMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(v remoteMessage) {
        Log.d("MyFMService", "FCM Message Id: " + remoteMessage.n());
        Log.d("MyFMService", "FCM Notification Message: " +
                remoteMessage.p());
        Log.d("MyFMService", "FCM Data Message: " + remoteMessage.l());

    }
}
