/*
 * Static helpers that return Firebase handles: database references under the users, posts, Ads and
 * custom_ads roots, the post_images storage folder, the signed-in user and their email, and fresh
 * push keys. Each call fetches the default instance and keeps no state, and the returned
 * references only locate data without reading or writing it.
 */
package com.sk.hindicooking.utils;

import static com.sk.hindicooking.utils.Constants.ADS;
import static com.sk.hindicooking.utils.Constants.CUSTOM_ADS;
import static com.sk.hindicooking.utils.Constants.POSTS_KEY;
import static com.sk.hindicooking.utils.Constants.POST_IMAGES;
import static com.sk.hindicooking.utils.Constants.USERS_KEY;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class FirebaseUtils {

    private static final String TAG = "FirebaseUtils";

    public static DatabaseReference getUserRef(String userId) {

        return FirebaseDatabase.getInstance().getReference(USERS_KEY).child(userId);
    }


    public static FirebaseUser getCurrentUser() {
        return FirebaseAuth.getInstance().getCurrentUser();
    }

    public static String getCurrentUserEmail() {

        FirebaseUser user = getCurrentUser();
        return user.getEmail().replace(".", ",");
    }

    public static String getUid() {
        // push() makes a unique child key locally without writing; toString gives that child's
        // full URL, so the text after the last slash is the key.
        String uid = FirebaseDatabase.getInstance().getReference().push().toString();
        return uid.substring(uid.lastIndexOf("/") + 1);
    }

    public static StorageReference getImagesRef() {
        return FirebaseStorage.getInstance().getReference(POST_IMAGES);

    }

    public static DatabaseReference getPostRef(String ref) {
        return FirebaseDatabase.getInstance().getReference(POSTS_KEY).child(ref);
    }

    public static DatabaseReference getAdsRef(String provider) {

        return FirebaseDatabase.getInstance().getReference(ADS).child(provider);
    }

    public static DatabaseReference getCustomAdsRef() {

        return FirebaseDatabase.getInstance().getReference(CUSTOM_ADS);
    }

}
