// Stand-in for Firebase Authentication (firebase-auth is not served here): signs in, in this process, the Google
// account that the sign-in stand-in (Auth.GoogleSignInApi) issued an id token to.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.app.Application;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static FirebaseAuth instance;

    private final Application app;
    private FirebaseUser currentUser;

    private FirebaseAuth(Application app) {
        this.app = app;
    }

    /** One FirebaseAuth for the running app: a new app process starts signed out. */
    public static synchronized FirebaseAuth getInstance() {
        Application app = ActivityThread.currentApplication();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public void signOut() {
        currentUser = null;
    }

    /** Succeeds for an id token that Google sign-in issued, and fails for any other. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        GoogleSignInAccount account = GoogleSignInApi.accountForIdToken(credential.idToken);
        if (account == null) {
            return Tasks.forException(new IllegalArgumentException("The id token was not issued by Google sign-in"));
        }
        currentUser = new FirebaseUser(account.getEmail(), account.getDisplayName());
        return Tasks.forResult(new AuthResult());
    }
}
