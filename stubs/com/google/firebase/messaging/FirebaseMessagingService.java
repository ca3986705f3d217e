// Stand-in for Firebase Cloud Messaging: the served Firebase builds need AndroidX and Google Play
// services on the device, which this app and host lack.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Base service for receiving pushes; subclasses override onMessageReceived. */
public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {}
    @Override public IBinder onBind(Intent intent) { return null; }
}
