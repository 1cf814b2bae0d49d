package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (no Google Play services here).
 * The host delivers a push by starting the service with an intent whose extras are the message
 * (see RemoteMessage); the service hands it to onMessageReceived. An intent with the action
 * NEW_TOKEN and the extra "token" hands a new registration token to onNewToken.
 */
public class FirebaseMessagingService extends Service {

    public static final String NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (NEW_TOKEN.equals(intent.getAction())) {
                onNewToken(intent.getStringExtra("token"));
            } else if (intent.getExtras() != null) {
                // Any other intent with extras becomes a message here, while the SDK also routes
                // deleted-message, sent and send-error events to their own callbacks, which this
                // class lacks.
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
