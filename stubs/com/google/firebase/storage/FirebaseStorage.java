// Stand-in for Firebase Storage (firebase-storage is not served here): the app's stored files, kept in this process
// by path for as long as the app's process lasts.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    final Application app;
    final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private FirebaseStorage(Application app) {
        this.app = app;
    }

    /** One storage for the running app: a new app process starts with no files. */
    public static synchronized FirebaseStorage getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseStorage(app);
        }
        return instance;
    }

    public StorageReference getReference(String path) {
        return new StorageReference(this, path.replaceAll("^/+|/+$", ""));
    }
}
