// Stand-in for Firebase Realtime Database (firebase-database is not served here): one live JSON-like tree in this
// process, shared by all references, that lasts as long as the app's process. Values are String, Boolean, Long,
// Double and maps of them; listeners hear of each change at, below or above their path on the main Looper.
package com.google.firebase.database;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    private final Application app;
    private Object root;
    private final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();
    private long lastKey;

    private FirebaseDatabase(Application app) {
        this.app = app;
    }

    /** One database for the running app: a new app process starts with an empty tree. */
    public static synchronized FirebaseDatabase getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** A unique key that sorts after every key made before it. */
    synchronized String newKey() {
        lastKey = Math.max(System.currentTimeMillis() * 1000, lastKey + 1);
        return "-" + Long.toString(lastKey, 36);
    }

    synchronized Object get(String path) {
        return at(root, path);
    }

    /** Replaces the node at path (null removes it, and the parents that it leaves empty), then notifies. */
    @SuppressWarnings("unchecked")
    synchronized void set(String path, Object value) {
        List<Object> before = new ArrayList<>();
        for (Map.Entry<String, ValueEventListener> listener : listeners) {
            before.add(copy(get(listener.getKey())));
        }
        String[] segments = segments(path);
        if (segments.length == 0) {
            root = value;
        } else {
            if (!(root instanceof Map)) root = new TreeMap<String, Object>();
            List<Map<String, Object>> parents = new ArrayList<>();
            Map<String, Object> node = (Map<String, Object>) root;
            for (int i = 0; i < segments.length - 1; i++) {
                parents.add(node);
                Object child = node.get(segments[i]);
                if (!(child instanceof Map)) {
                    child = new TreeMap<String, Object>();
                    node.put(segments[i], child);
                }
                node = (Map<String, Object>) child;
            }
            if (value == null) node.remove(segments[segments.length - 1]);
            else node.put(segments[segments.length - 1], value);
            for (int i = parents.size() - 1; i >= 0 && node.isEmpty(); i--) {
                parents.get(i).remove(segments[i]);
                node = parents.get(i);
            }
            if (((Map<String, Object>) root).isEmpty()) root = null;
        }
        for (int i = 0; i < listeners.size(); i++) {
            Map.Entry<String, ValueEventListener> listener = listeners.get(i);
            if (!Objects.equals(before.get(i), get(listener.getKey()))) {
                deliver(listener.getKey(), listener.getValue());
            }
        }
    }

    synchronized void addListener(String path, ValueEventListener listener) {
        listeners.add(Map.entry(path, listener));
    }

    synchronized void removeListener(ValueEventListener listener) {
        listeners.removeIf(entry -> entry.getValue() == listener);
    }

    /** Hands the listener a snapshot of the node as it is now, on the main thread's Looper. */
    void deliver(String path, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(key(path), copy(get(path)));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    static String[] segments(String path) {
        String trimmed = path.replaceAll("^/+|/+$", "");
        return trimmed.isEmpty() ? new String[0] : trimmed.split("/+");
    }

    /** The last segment of the path, or null for the root. */
    static String key(String path) {
        String[] segments = segments(path);
        return segments.length == 0 ? null : segments[segments.length - 1];
    }

    /** The node at path below the given node, or null. */
    static Object at(Object node, String path) {
        for (String segment : segments(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new TreeMap<>();
        ((Map<String, Object>) value).forEach((key, child) -> copy.put(key, copy(child)));
        return copy;
    }
}
