/* Stand-in for the Firebase Realtime Database client: an in-memory tree for this process. */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Entry point. The tree is shared by the whole process: null when empty, otherwise a map of
 * String keys to String, Long, Double, Boolean or further maps. Maps in the tree are never
 * changed in place; a write replaces the maps along its path, so snapshots stay as they were.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Integer-like keys first, in numeric order, then the other keys as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        boolean na = isNumber(a), nb = isNumber(b);
        if (na && nb) return Long.compare(Long.parseLong(a), Long.parseLong(b));
        return na != nb ? (na ? -1 : 1) : a.compareTo(b);
    };
    static final Object LOCK = new Object();
    static final List<Query.Registration> REGISTRATIONS = new ArrayList<>();
    static volatile Object root;

    private FirebaseDatabase() {
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(normalize(path));
    }

    /** Drops empty segments: "/chat//News/" becomes "chat/News". */
    static String normalize(String path) {
        StringBuilder out = new StringBuilder();
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) continue;
            if (out.length() > 0) out.append('/');
            out.append(segment);
        }
        return out.toString();
    }

    static Object get(Object node, String path) {
        for (String segment : normalize(path).split("/")) {
            if (segment.isEmpty()) continue;
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    static TreeMap<String, Object> newMap() {
        return new TreeMap<>(KEY_ORDER);
    }

    /** Runs the event later on the main thread, never inside the call that caused it. */
    static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    private static boolean isNumber(String key) {
        return key.matches("-?(0|[1-9][0-9]{0,17})");
    }
}
