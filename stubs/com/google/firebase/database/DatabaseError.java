// Stand-in for Firebase Realtime Database's error (firebase-database is not served here). The in-process tree
// never cancels a listener, so none is ever made.
package com.google.firebase.database;

public final class DatabaseError {

    private DatabaseError() {}
}
