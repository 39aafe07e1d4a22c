// Stand-in for Firebase Authentication's sign-in result (firebase-auth is not served here): the app reads the user
// from FirebaseAuth.getCurrentUser().
package com.google.firebase.auth;

public final class AuthResult {

    AuthResult() {}
}
