// Stand-in for Firebase Realtime Database's reference (firebase-database is not served here): a path into the
// in-process tree of FirebaseDatabase.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Refuses a null path, as the database does. */
    public DatabaseReference child(String childPath) {
        Objects.requireNonNull(childPath, "A child path can't be null");
        return new DatabaseReference(database, path.isEmpty() ? childPath : path + "/" + childPath);
    }

    /** A child with a new unique key that sorts after the keys made before it. Nothing is written. */
    public DatabaseReference push() {
        return child(database.newKey());
    }

    /** Stores strings, booleans, numbers, maps and beans (by their getters' property names) in place of the node. */
    public void setValue(Object value) {
        database.set(path, toTree(value));
    }

    public void removeValue() {
        database.set(path, null);
    }

    /** The listener hears the node's value now, and again after every change at, below or above it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        database.deliver(path, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.deliver(path, listener);
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(listener);
    }

    /** The last segment of the path. */
    public String getKey() {
        return FirebaseDatabase.key(path);
    }

    /** The node's URL; its last segment is the node's key. */
    @Override
    public String toString() {
        return "memory://database/" + path;
    }

    private static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) return value;
        if (value instanceof Float || value instanceof Double) return ((Number) value).doubleValue();
        if (value instanceof Number) return ((Number) value).longValue();
        Map<String, Object> node = new TreeMap<>();
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((key, child) -> put(node, String.valueOf(key), child));
        } else {
            for (Method getter : value.getClass().getMethods()) {
                String name = getter.getName();
                int prefix = name.startsWith("get") ? 3 : name.startsWith("is") ? 2 : 0;
                if (prefix == 0 || name.length() == prefix || getter.getParameterCount() != 0
                        || Modifier.isStatic(getter.getModifiers()) || getter.getDeclaringClass() == Object.class) {
                    continue;
                }
                try {
                    put(node, Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1), getter.invoke(value));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException("Can't read " + name + " of " + value, e);
                }
            }
        }
        return node.isEmpty() ? null : node;
    }

    private static void put(Map<String, Object> node, String key, Object child) {
        Object converted = toTree(child);
        if (converted != null) node.put(key, converted);
    }
}
