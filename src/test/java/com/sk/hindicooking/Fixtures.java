/*
 * Test helpers shared by both test classes: seeding writes go through FirebaseUtils to the
 * database and storage paths the app uses, while launch, drawerItem, signIn, pickImage and type
 * perform the user's taps and answers. Nearly every helper ends with idle, which runs the main
 * looper so queued writes, reads, fragment commits and listener callbacks finish before the caller
 * asserts. read and stored rely on this to turn asynchronous results into plain values.
 */
package com.sk.hindicooking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.sk.hindicooking.home.CategoryActivity;
import com.sk.hindicooking.home.DescriptionActivity;
import com.sk.hindicooking.home.HomeActivity;
import com.sk.hindicooking.model.Category;
import com.sk.hindicooking.model.Post;
import com.sk.hindicooking.utils.Constants;
import com.sk.hindicooking.utils.FirebaseUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/** Test data written through the app's FirebaseUtils, and the taps a user makes. */
final class Fixtures {

    /**
     * Only static helpers; no instance is made.
     */
    private Fixtures() {}

    static void idle() {
        // Runs every task queued on the main looper, including the Firebase callbacks delivered
        // there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A category whose picture is stored at post_images/<title>.png. */
    static Category category(String title) {
        Category category = new Category();
        // The same id is both the record's catId and its child key, matching what the
        // create-category test checks on the real form.
        category.setCatId(FirebaseUtils.getUid());
        category.setCatTitle(title);
        category.setCatImgUrl("post_images/" + title + ".png");
        // The PNG goes to post_images/<title>.png, the path kept in catImgUrl; for Dal that is
        // post_images/Dal.png.
        FirebaseUtils.getImagesRef().child(title + ".png").putBytes(png());
        FirebaseUtils.getPostRef("Home").child(category.getCatId()).setValue(category);
        return category;
    }

    /** A post whose image is stored at post_images/<image>. */
    static Post post(Category category, String title, String video, String image) {
        // The description is the title plus " description", so Dal Tadka gets Dal Tadka
        // description, which ReaderJobsTest reads back on screen.
        Post post = new Post(FirebaseUtils.getUid(), title, title + " description", video, "post_images/" + image);
        FirebaseUtils.getImagesRef().child(image).putBytes(png());
        postsRef(category).child(post.getPostId()).setValue(post);
        return post;
    }

    static DatabaseReference postsRef(Category category) {
        // Posts sit under a child named Category inside their category's node.
        return FirebaseUtils.getPostRef("Home").child(category.getCatId()).child("Category");
    }

    /** Sets Ads/admob or Ads/facebook as AdsManageFragment writes it. */
    static void ads(String network, boolean on, String interstitial) {
        Map<String, Object> settings = new HashMap<>();
        // For ads("admob", true, "x") this writes admob_app_id admob-app, banner admob-banner,
        // interstitial x, admob_int_timing 8 and admob_boolean true.
        settings.put(network + "_app_id", network + "-app");
        settings.put("banner", network + "-banner");
        settings.put("interstitial", interstitial);
        settings.put(network + "_int_timing", "8");
        settings.put(network + "_boolean", on);
        FirebaseUtils.getAdsRef(network).setValue(settings);
    }

    /** The value stored at ref now, as the app would read it. */
    static Object read(DatabaseReference ref) {
        // A one-element array lets the anonymous listener hand its value out of the callback.
        Object[] value = new Object[1];
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                value[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // The single read is delivered while the looper runs; a missing node or a cancelled read
        // leaves null.
        idle();
        return value[0];
    }

    static boolean stored(String path) {
        // Long.MAX_VALUE sets no size cap; the task succeeds only if the object exists, so a
        // failed fetch means nothing is stored at path.
        Task<byte[]> bytes = FirebaseStorage.getInstance().getReference(path).getBytes(Long.MAX_VALUE);
        idle();
        return bytes.isSuccessful();
    }

    static HomeActivity home() {
        return launch(HomeActivity.class, null);
    }

    static <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and visible; idle then lets its
        // first reads land.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** CategoryActivity as HomeListFragment opens it for the category. */
    static CategoryActivity openCategory(Category category) {
        return launch(CategoryActivity.class, new Intent().putExtra("homemodel", category));
    }

    /** DescriptionActivity as CategoryActivity opens it for the post. */
    static DescriptionActivity describe(Category category, Post post) {
        return launch(DescriptionActivity.class, new Intent().putExtra("post_bundle", post).putExtra("Category", category));
    }

    static void drawerItem(HomeActivity home, int id) {
        // Fires the item as a tap would, through the listener HomeActivity set on the navigation
        // view.
        home.navigationMenu.performIdentifierAction(id, 0);
        idle();
    }

    /** Signs in through the drawer, answering the Google sign-in intent with the given account. */
    static void signIn(HomeActivity home, String email) {
        drawerItem(home, R.id.nav_sign_in);
        // The drawer's sign-in tap must have started the sign-in intent, which is answered here
        // without any account picker.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(GoogleSignInApi.ACTION_SIGN_IN, request.intent.getAction());
        Intent answer = new Intent();
        // With an email the answer is RESULT_OK carrying that email and the display name Admin;
        // with null it is RESULT_CANCELED and empty.
        if (email != null) {
            answer.putExtra(GoogleSignInApi.EXTRA_EMAIL, email).putExtra(GoogleSignInApi.EXTRA_DISPLAY_NAME, "Admin");
        }
        shadowOf(home).receiveResult(request.intent, email != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, answer);
        idle();
    }

    static HomeActivity adminHome() {
        HomeActivity home = home();
        // Signs in with Constants.ADMIN_EMAIL, the address updateDrawerItems compares against.
        signIn(home, Constants.ADMIN_EMAIL);
        return home;
    }

    /** Answers the image picker that the last tap opened with a stored picture. */
    static void pickImage(Activity activity, String name) throws IOException {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The last tap must have started an ACTION_PICK intent.
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        // The file goes in the application's cache dir, where pickLostImage deletes it again, and
        // is handed back as a file Uri.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), png());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    /** In the drawer's Create category form: types the name, picks the image unless it is null, and creates. */
    static void createCategory(HomeActivity home, String name, String image) throws IOException {
        drawerItem(home, R.id.nav_create_category);
        type(home, R.id.edt_create_cat, name);
        // With a null image the form is sent with only a name.
        if (image != null) {
            home.findViewById(R.id.img_btn_create_cat).performClick();
            pickImage(home, image);
        }
        home.findViewById(R.id.btn_create_new).performClick();
        idle();
    }

    /** Opens the category, fills its post form (video vid123, a picked image tadka.png) and sends it. */
    static CategoryActivity sendPost(Category category, String title, String description) throws IOException {
        CategoryActivity screen = openCategory(category);
        // Opens the post form; the idle lets it show before typing.
        screen.findViewById(R.id.category_create_btn).performClick();
        idle();
        type(screen, R.id.edt_post_send_title, title);
        type(screen, R.id.edt_post_send_desc, description);
        type(screen, R.id.edt_post_send_url, "vid123");
        screen.findViewById(R.id.img_btn_post_send).performClick();
        pickImage(screen, "tadka.png");
        screen.findViewById(R.id.btn_post_send).performClick();
        idle();
        return screen;
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 ARGB bitmap encoded as PNG; PNG is lossless, so the quality value 100 has no
        // effect.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Lets Glide's background loads land on the main thread. */
    static void awaitImage(ImageView image) throws InterruptedException {
        // Polls up to 100 times, 20 ms apart, about two seconds in all: the sleep gives the load's
        // worker thread time, and idle runs what it posted to the main thread. It returns quietly
        // when time runs out, so the caller asserts the drawable.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            idle();
        }
    }

    static View row(RecyclerView list, int position) {
        // Only rows the list has laid out have a holder, so position must be one that is on
        // screen.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static void offline() {
        ConnectivityManager connectivity = (ConnectivityManager)
                RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is what the app's online check is expected to read as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }
}
