/*
 * Logs each new messaging token and then subscribes this app instance to the friendly_engage
 * topic.
 */
package com.synedor.sharethis;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

public class NotificataionIDListenerService extends FirebaseMessagingService {
    @Override
    public void onNewToken(String token) {
        Log.e("NEW_TOKEN",token);
        // The subscription is repeated on every token change.
        FirebaseMessaging.getInstance().subscribeToTopic("friendly_engage");

    }
}
