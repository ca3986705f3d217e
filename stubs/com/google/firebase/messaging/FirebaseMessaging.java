// Stand-in for Firebase Cloud Messaging: the served Firebase builds need AndroidX and Google Play
// services on the device, which this app and host lack.
package com.google.firebase.messaging;

import java.util.ArrayList;
import java.util.List;

/** Sends pushes; standing in for the push server, it only records them for tests to read. */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final List<RemoteMessage> sent = new ArrayList<RemoteMessage>();

    private FirebaseMessaging() {}
    public static FirebaseMessaging getInstance() { return INSTANCE; }

    public synchronized void send(RemoteMessage message) {
        if (message == null) throw new NullPointerException("message");
        sent.add(message);
    }
    /** Copy of the messages sent so far, oldest first. */
    public synchronized List<RemoteMessage> getSentMessages() { return new ArrayList<RemoteMessage>(sent); }
    public synchronized void clearSentMessages() { sent.clear(); }
}
