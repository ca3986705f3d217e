// Stand-in for Firebase Instance ID: the served Firebase builds need AndroidX and Google Play
// services on the device, which this app and host lack.
package com.google.firebase.iid;

import java.util.UUID;

/** Gives this install a push token: a random one made once per process. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {}
    public static FirebaseInstanceId getInstance() { return INSTANCE; }
    public String getToken() { return token; }
}
