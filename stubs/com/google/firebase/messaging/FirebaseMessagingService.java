// Stand-in for Firebase Cloud Messaging's service (firebase-messaging): the base of the service
// the manifest registers for com.google.firebase.MESSAGING_EVENT. Subclasses get each message and
// each new token.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onNewToken(String token) {
    }
}
