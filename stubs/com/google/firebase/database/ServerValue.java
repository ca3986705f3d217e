/* Stand-in for the Firebase Realtime Database client: an in-memory tree for this process. */
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public final class ServerValue {
    /** Stored as the write time in milliseconds, a Long. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}
