/* Stand-in for Firebase Cloud Messaging (not used as served here): the service base class. Delivery works
 * as with the real library: an intent with action com.google.android.c2dm.intent.RECEIVE (the message data
 * as string extras) reaches onMessageReceived, and com.google.firebase.messaging.NEW_TOKEN (extra "token")
 * reaches onNewToken. Each intent is handled on the main thread when the service is started with it. */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (FirebaseMessaging.ACTION_NEW_TOKEN.equals(action)) {
                onNewToken(intent.getStringExtra(FirebaseMessaging.EXTRA_TOKEN));
            } else if (FirebaseMessaging.ACTION_RECEIVE.equals(action)
                    || FirebaseMessaging.ACTION_MESSAGING_EVENT.equals(action)) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
