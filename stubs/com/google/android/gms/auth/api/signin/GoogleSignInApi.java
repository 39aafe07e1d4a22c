// Stand-in for Google sign-in (see Auth). getSignInIntent's Intent has no account chooser behind it: whoever
// answers it returns data whose extras EXTRA_EMAIL and EXTRA_DISPLAY_NAME name the chosen account. That account
// then gets a new id token, which FirebaseAuth's stand-in accepts through accountForIdToken.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class GoogleSignInApi {

    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_DISPLAY_NAME = "displayName";

    private static final Map<String, GoogleSignInAccount> ISSUED = new ConcurrentHashMap<>();

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Succeeds when the returned data names an account, which gets a new id token. */
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(EXTRA_EMAIL);
        if (email == null) {
            return new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED));
        }
        String idToken = UUID.randomUUID().toString();
        GoogleSignInAccount account = new GoogleSignInAccount(email, data.getStringExtra(EXTRA_DISPLAY_NAME), idToken);
        ISSUED.put(idToken, account);
        return new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }

    /** The account that an id token was issued to, or null for a token this sign-in never issued. */
    public static GoogleSignInAccount accountForIdToken(String idToken) {
        return idToken == null ? null : ISSUED.get(idToken);
    }
}
