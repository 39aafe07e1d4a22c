// Stand-in for Firebase Realtime Database's snapshot (firebase-database is not served here): an unchanging copy
// of one node of FirebaseDatabase's tree.
package com.google.firebase.database;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    public DataSnapshot child(String path) {
        String name = FirebaseDatabase.key(path);
        return new DataSnapshot(name == null ? key : name, FirebaseDatabase.at(value, path));
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            ((Map<?, ?>) value).forEach((name, child) -> children.add(new DataSnapshot((String) name, child)));
        }
        return children;
    }

    /** String, Boolean, Long, Double, a Map of those, or null. */
    public Object getValue() {
        return value instanceof Map ? new HashMap<>((Map<?, ?>) FirebaseDatabase.copy(value)) : value;
    }

    /**
     * The value as the given type; a bean is built through its no-argument constructor and the setters named after
     * the node's keys (keys without a setter are skipped).
     */
    public <T> T getValue(Class<T> type) {
        if (!(value instanceof Map) || type.isAssignableFrom(HashMap.class)) {
            return type.cast(getValue());
        }
        try {
            T bean = type.getDeclaredConstructor().newInstance();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                String name = (String) entry.getKey();
                String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                        method.invoke(bean, new DataSnapshot(name, entry.getValue()).getValue(method.getParameterTypes()[0]));
                        break;
                    }
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Can't make a " + type.getName() + " of " + value, e);
        }
    }
}
