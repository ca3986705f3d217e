// Stand-in for Firebase Cloud Messaging: the served Firebase builds need AndroidX and Google Play
// services on the device, which this app and host lack.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/** A push message: its target (to) and string data. */
public class RemoteMessage {
    private final String to;
    private final Map<String, String> data;

    private RemoteMessage(String to, Map<String, String> data) {
        this.to = to;
        this.data = Collections.unmodifiableMap(new LinkedHashMap<String, String>(data));
    }
    public String getTo() { return to; }
    public Map<String, String> getData() { return data; }

    public static class Builder {
        private final String to;
        private final Map<String, String> data = new LinkedHashMap<String, String>();

        public Builder(String to) { this.to = to; }
        public Builder addData(String key, String value) { data.put(key, value); return this; }
        public RemoteMessage build() { return new RemoteMessage(to, data); }
    }
}
