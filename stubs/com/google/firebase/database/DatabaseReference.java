/* Stand-in for the Firebase Realtime Database client: an in-memory tree for this process. */
package com.google.firebase.database;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

/** A location in the tree. Writes take effect at once; listeners hear of them later. */
public class DatabaseReference extends Query {

    DatabaseReference(String path) {
        super(path, null, 0);
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(FirebaseDatabase.normalize(this.path + "/" + path));
    }

    /** The last segment of the path, or null for the root. */
    public String getKey() {
        return key();
    }

    /**
     * Stores a String, Boolean or number (whole numbers as Long, others as Double), a Map, or an
     * object's public non-static fields; nulls are left out and ServerValue.TIMESTAMP becomes the
     * write time in milliseconds. Null removes the location.
     */
    public void setValue(Object value) {
        write(toStored(value, System.currentTimeMillis()));
    }

    public void removeValue() {
        write(null);
    }

    private void write(Object value) {
        synchronized (FirebaseDatabase.LOCK) {
            FirebaseDatabase.root = put(FirebaseDatabase.root, path.isEmpty() ? new String[0] : path.split("/"), 0, value);
            for (Registration registration : FirebaseDatabase.REGISTRATIONS) {
                registration.update(FirebaseDatabase.root);
            }
        }
    }

    /** Returns a copy of node with value at segments[index..]; empty maps become null. */
    private static Object put(Object node, String[] segments, int index, Object value) {
        if (index == segments.length) return value;
        TreeMap<String, Object> copy = FirebaseDatabase.newMap();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) copy.put((String) entry.getKey(), entry.getValue());
        }
        Object child = put(copy.get(segments[index]), segments, index + 1, value);
        if (child == null) {
            copy.remove(segments[index]);
        } else {
            copy.put(segments[index], child);
        }
        return copy.isEmpty() ? null : copy;
    }

    private static Object toStored(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Long || value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Number) return ((Number) value).doubleValue();
        TreeMap<String, Object> out = FirebaseDatabase.newMap();
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) return now;
            for (Map.Entry<?, ?> entry : map.entrySet()) {
                Object stored = toStored(entry.getValue(), now);
                if (stored != null) out.put(String.valueOf(entry.getKey()), stored);
            }
        } else {
            for (Field field : value.getClass().getFields()) {
                if (Modifier.isStatic(field.getModifiers())) continue;
                try {
                    field.setAccessible(true);
                    Object stored = toStored(field.get(value), now);
                    if (stored != null) out.put(field.getName(), stored);
                } catch (IllegalAccessException e) {
                    throw new IllegalArgumentException("Can't read " + field, e);
                }
            }
        }
        return out.isEmpty() ? null : out;
    }
}
