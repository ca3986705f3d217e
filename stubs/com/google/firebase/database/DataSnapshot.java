/* Stand-in for the Firebase Realtime Database client: an in-memory tree for this process. */
package com.google.firebase.database;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** The data at one location as it was when the snapshot was taken. */
public class DataSnapshot {
    private final String key;
    private final Object value;
    private final String orderBy;

    DataSnapshot(String key, Object value, String orderBy) {
        this.key = key;
        this.value = value;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return key;
    }

    /** A String, Long, Double, Boolean, a Map (a fresh copy) for an object, or null if absent. */
    public Object getValue() {
        return copy(value);
    }

    /**
     * The value as type: numbers convert between number types, and a map fills a new instance's
     * public fields by name (other entries are ignored). Throws IllegalArgumentException otherwise.
     */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> type) {
        return (T) convert(value, type);
    }

    public DataSnapshot child(String path) {
        String normalized = FirebaseDatabase.normalize(path);
        return new DataSnapshot(normalized.substring(normalized.lastIndexOf('/') + 1),
                FirebaseDatabase.get(value, normalized), null);
    }

    /** The children in the order of the query that produced this snapshot. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> entry : Query.ordered(value, orderBy, 0).entrySet()) {
            children.add(new DataSnapshot(entry.getKey(), entry.getValue(), null));
        }
        return children;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    private static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        TreeMap<String, Object> copy = FirebaseDatabase.newMap();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) copy.put((String) entry.getKey(), copy(entry.getValue()));
        return copy;
    }

    private static Object convert(Object value, Class<?> type) {
        if (value == null) return null;
        Class<?> boxed = type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0).getClass() : type;
        if (value instanceof Number) {
            Number number = (Number) value;
            if (boxed == Long.class) return number.longValue();
            if (boxed == Integer.class) return number.intValue();
            if (boxed == Double.class) return number.doubleValue();
            if (boxed == Float.class) return number.floatValue();
            if (boxed == Short.class) return number.shortValue();
            if (boxed == Byte.class) return number.byteValue();
        }
        if (boxed.isInstance(value)) return copy(value);
        if (value instanceof Map && !boxed.getName().startsWith("java.")) return toObject((Map<?, ?>) value, boxed);
        throw new IllegalArgumentException("Can't convert " + value.getClass().getName() + " to " + type.getName());
    }

    private static Object toObject(Map<?, ?> map, Class<?> type) {
        try {
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            Object object = constructor.newInstance();
            for (Field field : type.getFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers) || !map.containsKey(field.getName())) continue;
                field.setAccessible(true);
                field.set(object, convert(map.get(field.getName()), field.getType()));
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't create " + type.getName(), e);
        }
    }
}
