/* Stand-in for the Firebase Realtime Database client: an in-memory tree for this process. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/** A location plus an optional child to order by and an optional limit on the first children. */
public class Query {
    final String path;
    final String orderBy;
    final int limit;

    Query(String path, String orderBy, int limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    /** Children without that child come first, then by its value, ties by key. */
    public Query orderByChild(String path) {
        return new Query(this.path, FirebaseDatabase.normalize(path), limit);
    }

    public Query limitToFirst(int limit) {
        if (limit <= 0) throw new IllegalArgumentException("limit must be positive");
        return new Query(path, orderBy, limit);
    }

    /** Reports every present child as added (later), then each later change under here. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        synchronized (FirebaseDatabase.LOCK) {
            Registration registration = new Registration(this, listener);
            FirebaseDatabase.REGISTRATIONS.add(registration);
            registration.update(FirebaseDatabase.root);
        }
        return listener;
    }

    /** Reports the data here as it is now, once, later. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        final DataSnapshot snapshot = snapshot(FirebaseDatabase.root);
        FirebaseDatabase.post(() -> listener.onDataChange(snapshot));
    }

    /** Stops the listener at this location, including events already on their way. */
    public void removeEventListener(ChildEventListener listener) {
        synchronized (FirebaseDatabase.LOCK) {
            Iterator<Registration> it = FirebaseDatabase.REGISTRATIONS.iterator();
            while (it.hasNext()) {
                Registration registration = it.next();
                if (registration.listener == listener && registration.query.path.equals(path)) {
                    registration.active = false;
                    it.remove();
                }
            }
        }
    }

    String key() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    LinkedHashMap<String, Object> view(Object root) {
        return ordered(FirebaseDatabase.get(root, path), orderBy, limit);
    }

    DataSnapshot snapshot(Object root) {
        Object node = FirebaseDatabase.get(root, path);
        if (node instanceof Map && (orderBy != null || limit > 0)) {
            TreeMap<String, Object> kept = FirebaseDatabase.newMap();
            kept.putAll(view(root));
            node = kept.isEmpty() ? null : kept;
        }
        return new DataSnapshot(key(), node, orderBy);
    }

    /** The children of node in query order, at most limit of them when limit is positive. */
    static LinkedHashMap<String, Object> ordered(Object node, String orderBy, int limit) {
        LinkedHashMap<String, Object> out = new LinkedHashMap<>();
        if (!(node instanceof Map)) return out;
        @SuppressWarnings("unchecked")
        List<Map.Entry<String, Object>> entries = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (orderBy != null) {
            // The tree is in key order and the sort is stable, so ties stay in key order.
            entries.sort((a, b) -> compareValues(
                    FirebaseDatabase.get(a.getValue(), orderBy), FirebaseDatabase.get(b.getValue(), orderBy)));
        }
        for (Map.Entry<String, Object> entry : entries) {
            if (limit > 0 && out.size() == limit) break;
            out.put(entry.getKey(), entry.getValue());
        }
        return out;
    }

    /** Missing, then booleans, numbers, strings, and objects last. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (a instanceof Boolean) return Boolean.compare((Boolean) a, (Boolean) b);
        if (a instanceof Number) return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        if (a instanceof String) return ((String) a).compareTo((String) b);
        return 0;
    }

    private static int rank(Object value) {
        return value == null ? 0 : value instanceof Boolean ? 1 : value instanceof Number ? 2 : value instanceof String ? 3 : 4;
    }

    /** One child listener and the children it has been told about so far. */
    static final class Registration {
        final Query query;
        final ChildEventListener listener;
        volatile boolean active = true;
        private LinkedHashMap<String, Object> seen = new LinkedHashMap<>();

        Registration(Query query, ChildEventListener listener) {
            this.query = query;
            this.listener = listener;
        }

        /** Posts the events between what was seen and the tree at root. Called holding LOCK. */
        void update(Object root) {
            LinkedHashMap<String, Object> now = query.view(root);
            List<String> oldOrder = new ArrayList<>(), newOrder = new ArrayList<>();
            for (String key : seen.keySet()) if (now.containsKey(key)) oldOrder.add(key);
            for (String key : now.keySet()) if (seen.containsKey(key)) newOrder.add(key);
            List<Runnable> events = new ArrayList<>();
            for (Map.Entry<String, Object> entry : seen.entrySet()) {
                if (now.containsKey(entry.getKey())) continue;
                DataSnapshot snapshot = new DataSnapshot(entry.getKey(), entry.getValue(), null);
                events.add(() -> listener.onChildRemoved(snapshot));
            }
            String previous = null;
            for (Map.Entry<String, Object> entry : now.entrySet()) {
                String key = entry.getKey(), before = previous;
                DataSnapshot snapshot = new DataSnapshot(key, entry.getValue(), null);
                if (!seen.containsKey(key)) {
                    events.add(() -> listener.onChildAdded(snapshot, before));
                } else if (!entry.getValue().equals(seen.get(key))) {
                    events.add(() -> listener.onChildChanged(snapshot, before));
                    if (!Objects.equals(before(oldOrder, key), before(newOrder, key))) {
                        events.add(() -> listener.onChildMoved(snapshot, before));
                    }
                }
                previous = key;
            }
            seen = now;
            if (events.isEmpty()) return;
            FirebaseDatabase.post(() -> {
                for (Runnable event : events) {
                    if (active) event.run();
                }
            });
        }

        private static String before(List<String> keys, String key) {
            int index = keys.indexOf(key);
            return index > 0 ? keys.get(index - 1) : null;
        }
    }
}
