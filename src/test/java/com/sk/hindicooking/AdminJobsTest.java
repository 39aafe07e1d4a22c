/*
 * Drives the admin's work end to end under Robolectric: each test signs in as
 * Constants.ADMIN_EMAIL through the drawer with Fixtures.adminHome, taps the real forms and
 * dialogs, then reads the database and storage back with Fixtures.read and Fixtures.stored. Data
 * seeded before a screen opens comes in through that screen's database listeners. Each tap that
 * starts background work is followed by idle or confirm so its callbacks run before the asserts.
 */
package com.sk.hindicooking;

import static com.sk.hindicooking.Fixtures.adminHome;
import static com.sk.hindicooking.Fixtures.ads;
import static com.sk.hindicooking.Fixtures.category;
import static com.sk.hindicooking.Fixtures.createCategory;
import static com.sk.hindicooking.Fixtures.drawerItem;
import static com.sk.hindicooking.Fixtures.idle;
import static com.sk.hindicooking.Fixtures.launch;
import static com.sk.hindicooking.Fixtures.openCategory;
import static com.sk.hindicooking.Fixtures.pickImage;
import static com.sk.hindicooking.Fixtures.post;
import static com.sk.hindicooking.Fixtures.postsRef;
import static com.sk.hindicooking.Fixtures.read;
import static com.sk.hindicooking.Fixtures.row;
import static com.sk.hindicooking.Fixtures.sendPost;
import static com.sk.hindicooking.Fixtures.stored;
import static com.sk.hindicooking.Fixtures.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.sk.hindicooking.home.CategoryActivity;
import com.sk.hindicooking.home.HomeActivity;
import com.sk.hindicooking.home.HomeListFragment;
import com.sk.hindicooking.model.Category;
import com.sk.hindicooking.model.Post;
import com.sk.hindicooking.utils.Constants;
import com.sk.hindicooking.utils.FirebaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.Map;

/** The admin's jobs, signed in through the drawer as Constants.ADMIN_EMAIL. */
@RunWith(RobolectricTestRunner.class)
public class AdminJobsTest {

    /**
     * Reads the drawer item's current visibility through HomeActivity's public menu, which
     * updateDrawerItems sets.
     */
    private static boolean visible(HomeActivity home, int id) {
        return home.navigationMenu.findItem(id).isVisible();
    }

    /** Picks the image, which is gone again before the form uploads it. */
    private static void pickLostImage(HomeActivity home, int button, String name) throws IOException {
        // The tap starts the picker intent that pickImage answers next.
        home.findViewById(button).performClick();
        pickImage(home, name);
        // Deleting the cached file after the form has its Uri leaves the upload nothing to read;
        // assertTrue also proves the file was there.
        assertTrue(new File(home.getCacheDir(), name).delete());
    }

    private static void confirm() {
        // Presses OK on the newest alert dialog, then idles so the delete calls it starts and
        // their callbacks finish before the asserts.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void signInShowsTheAdminItemsAndSignOutHidesThem() {
        // Seeded before the screen opens so the grid has a row 0 whose delete icon can be checked
        // signed in and signed out.
        category("Dal");
        HomeActivity home = adminHome();
        assertEquals(Constants.ADMIN_EMAIL, FirebaseAuth.getInstance().getCurrentUser().getEmail());
        // The preferences file where the sign-in keeps Email, Registered and Username.
        SharedPreferences preferences = home.getSharedPreferences("My_preferences_shared", Context.MODE_PRIVATE);
        assertEquals(Constants.ADMIN_EMAIL, preferences.getString("Email", null));
        assertTrue(visible(home, R.id.nav_create_category) && visible(home, R.id.nav_manage_ads));
        assertTrue(visible(home, R.id.nav_sign_out) && !visible(home, R.id.nav_sign_in));
        // The admin sees the delete icon on each category row.
        assertEquals(View.VISIBLE, row(home.findViewById(R.id.home_recyc), 0).findViewById(R.id.home_img_del).getVisibility());

        // Signing out must end the Firebase session, clear all three keys, hide the admin items,
        // leave no progress dialog up and rebuild the grid without delete icons.
        drawerItem(home, R.id.nav_sign_out);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(preferences.contains("Email") || preferences.contains("Registered") || preferences.contains("Username"));
        assertFalse(visible(home, R.id.nav_create_category) || visible(home, R.id.nav_manage_ads));
        assertTrue(visible(home, R.id.nav_sign_in));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, row(home.findViewById(R.id.home_recyc), 0).findViewById(R.id.home_img_del).getVisibility());
    }

    @Test
    public void createCategoryUploadsTheImageThenWritesTheCategory() throws Exception {
        // No category is seeded, so afterwards the Home node holds exactly the one the form wrote.
        createCategory(adminHome(), "Sweets", "sweets.png");

        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> categories = (Map<String, Map<String, Object>>) read(FirebaseUtils.getPostRef("Home"));
        assertEquals(1, categories.size());
        Map<String, Object> created = categories.values().iterator().next();
        assertEquals("Sweets", created.get("catTitle"));
        // The picked sweets.png is stored under post_images, and that path is what catImgUrl
        // keeps.
        assertEquals("post_images/sweets.png", created.get("catImgUrl"));
        // The stored catId equals the key it was written under, so the record names its own node.
        assertEquals(categories.keySet().iterator().next(), created.get("catId"));
        assertTrue(stored("post_images/sweets.png"));
    }

    @Test
    public void addPostUploadsTheImageThenWritesThePost() throws Exception {
        adminHome();
        Category category = category("Dal");
        CategoryActivity screen = sendPost(category, "Dal Tadka", "Tempered lentils");

        @SuppressWarnings("unchecked")
        Map<String, Map<String, Object>> posts = (Map<String, Map<String, Object>>) read(postsRef(category));
        Map<String, Object> post = posts.values().iterator().next();
        assertEquals("Dal Tadka", post.get("posTitle"));
        assertEquals("Tempered lentils", post.get("postDescription"));
        // sendPost always types vid123 and picks tadka.png, so those are the values the post must
        // carry.
        assertEquals("vid123", post.get("videoUri"));
        assertEquals("post_images/tadka.png", post.get("postImgUrl"));
        assertTrue(stored("post_images/tadka.png"));
        // The open list shows the new post without being reopened.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.category_recyc)).getAdapter().getItemCount());
    }

    @Test
    public void deleteRemovesTheCategoryAndThePostWithItsImage() {
        // Two categories so one can be deleted without emptying Home; Sweets also gets a post with
        // an image to delete later.
        Category dal = category("Dal");
        Category sweets = category("Sweets");
        Post post = post(sweets, "Jalebi", null, "jalebi.png");
        HomeActivity home = adminHome();
        // Row 0 is expected to be Dal; its delete icon asks first and confirm answers yes.
        row(home.findViewById(R.id.home_recyc), 0).findViewById(R.id.home_img_del).performClick();
        confirm();
        assertNull(read(FirebaseUtils.getPostRef("Home").child(dal.getCatId())));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());

        CategoryActivity screen = openCategory(sweets);
        row(screen.findViewById(R.id.category_recyc), 0).findViewById(R.id.adm_list_del).performClick();
        confirm();
        // Deleting the post removes both its stored image and its database node.
        assertFalse(stored(post.getPostImgUrl()));
        assertNull(read(postsRef(sweets).child(post.getPostId())));
    }

    @Test
    public void manageAdsFillsTheFormAndWritesTheChosenSettings() throws Exception {
        // admob starts on and the other network off, so the form's check boxes can be seen to load
        // and then flip.
        ads("admob", true, "admob-interstitial");
        ads("facebook", false, "fb-interstitial");
        HomeActivity home = adminHome();
        drawerItem(home, R.id.nav_manage_ads);
        // ads("admob", ...) stores admob_app_id as admob-app, which the form must show.
        assertEquals("admob-app", ((EditText) home.findViewById(R.id.edt_admob_app_id)).getText().toString());
        CheckBox admob = home.findViewById(R.id.checkbox_admob);
        assertTrue(admob.isChecked());

        // Each click toggles: admob goes off, facebook on, and the four facebook fields get values
        // before Update.
        admob.performClick();
        home.findViewById(R.id.checkbox_facebook).performClick();
        type(home, R.id.edt_facebook_app_id, "fb-app");
        type(home, R.id.edt_facebook_int, "fb-interstitial");
        type(home, R.id.edt_facebook_ban, "fb-banner");
        type(home, R.id.edt_facebook_time, "10");
        home.findViewById(R.id.btn_ads_update).performClick();
        idle();
        // The values read back prove the write: facebook_boolean true with its interstitial, and
        // admob_boolean false.
        assertEquals(true, read(FirebaseUtils.getAdsRef("facebook").child("facebook_boolean")));
        assertEquals("fb-interstitial", read(FirebaseUtils.getAdsRef("facebook").child("interstitial")));
        assertEquals(false, read(FirebaseUtils.getAdsRef("admob").child("admob_boolean")));

        ((CheckBox) home.findViewById(R.id.checkbox_customAds)).setChecked(true);
        // The custom ad needs a link and a picked image, and its own button writes it.
        type(home, R.id.edt_custom_adsUrl, "https://shop.example");
        home.findViewById(R.id.img_btn_custom_ads).performClick();
        pickImage(home, "ad.png");
        home.findViewById(R.id.btn_custom_ads_update).performClick();
        idle();
        assertEquals("https://shop.example", read(FirebaseUtils.getCustomAdsRef().child("adsUrl")));
        // The ad image is uploaded under post_images, and the flag taken from the check box is
        // true.
        assertEquals("post_images/ad.png", read(FirebaseUtils.getCustomAdsRef().child("imgUrl")));
        assertEquals(true, read(FirebaseUtils.getCustomAdsRef().child("custom_ads_boolean")));
        assertTrue(stored("post_images/ad.png"));
    }

    @Test
    public void aSecondPostOrCategoryNeedsItsOwnImage() throws Exception {
        HomeActivity home = adminHome();
        Category dal = category("Dal");
        CategoryActivity screen = sendPost(dal, "Dal Tadka", "Tempered lentils");
        // A second post with no new image picked must not be written, so the count stays at 1.
        type(screen, R.id.edt_post_send_title, "Dal Makhani");
        type(screen, R.id.edt_post_send_desc, "Creamy lentils");
        type(screen, R.id.edt_post_send_url, "vid456");
        screen.findViewById(R.id.btn_post_send).performClick();
        idle();
        assertEquals(1, ((Map<?, ?>) read(postsRef(dal))).size());

        createCategory(home, "Sweets", "sweets.png");
        type(home, R.id.edt_create_cat, "Snacks");
        // Snacks has a name but no image, so the missing-image toast shows and Home keeps two
        // categories, Dal and Sweets.
        home.findViewById(R.id.btn_create_new).performClick();
        idle();
        assertEquals("Please select an image", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ((Map<?, ?>) read(FirebaseUtils.getPostRef("Home"))).size());
    }

    @Test
    public void aCategoryWithoutIdOpensAndDeletesAndAPostWithoutImageDeletes() {
        Category dal = category("Dal");
        // A post with null video and null image, written straight to the database.
        Post plain = new Post(FirebaseUtils.getUid(), "Plain Dal", "No picture", null, null);
        postsRef(dal).child(plain.getPostId()).setValue(plain);
        // A category with only a title, no catId and no catImgUrl, under the key untitled.
        FirebaseUtils.getPostRef("Home").child("untitled").setValue(Map.of("catTitle", "Untitled"));
        HomeActivity home = adminHome();
        // Row 1 is expected to be the untitled entry; tapping it must still open its screen with
        // the title from catTitle.
        row(home.findViewById(R.id.home_recyc), 1).performClick();
        assertEquals("Untitled", launch(CategoryActivity.class, shadowOf(home).getNextStartedActivity()).getSupportActionBar().getTitle());
        // The node under untitled must be gone after the delete, though the record holds no catId.
        row(home.findViewById(R.id.home_recyc), 1).findViewById(R.id.home_img_del).performClick();
        confirm();
        assertNull(read(FirebaseUtils.getPostRef("Home").child("untitled")));

        CategoryActivity screen = openCategory(dal);
        // The post without an image must still be deleted and reported.
        row(screen.findViewById(R.id.category_recyc), 0).findViewById(R.id.adm_list_del).performClick();
        confirm();
        assertNull(read(postsRef(dal).child(plain.getPostId())));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedCustomAdUploadEndsTheProgressAndSaysSo() throws Exception {
        HomeActivity home = adminHome();
        // First run: no custom ad is stored yet.
        drawerItem(home, R.id.nav_manage_ads);
        ((CheckBox) home.findViewById(R.id.checkbox_customAds)).setChecked(true);
        type(home, R.id.edt_custom_adsUrl, "https://shop.example");
        pickLostImage(home, R.id.img_btn_custom_ads, "ad.png");
        home.findViewById(R.id.btn_custom_ads_update).performClick();
        // The failed upload must close the progress dialog, show an Upload Failed toast and write
        // nothing.
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Upload Failed"));
        assertNull(read(FirebaseUtils.getCustomAdsRef()));

        // Second run: settings exist, and a failed upload must leave the old imgUrl in place.
        FirebaseUtils.getCustomAdsRef().setValue(Map.of("adsUrl", "https://shop.example", "imgUrl", "post_images/old.png",
                "custom_ads_boolean", true));
        // The form is opened again so it loads the stored settings.
        drawerItem(home, R.id.nav_manage_ads);
        pickLostImage(home, R.id.img_btn_custom_ads, "new.png");
        home.findViewById(R.id.btn_custom_ads_update).performClick();
        idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Upload Failed"));
        assertEquals("post_images/old.png", read(FirebaseUtils.getCustomAdsRef().child("imgUrl")));
    }

    @Test
    public void leavingManageAdsBeforeItsCustomAdArrives() {
        // Seeded so that opening the form starts a read whose answer comes in later.
        FirebaseUtils.getCustomAdsRef().setValue(Map.of("adsUrl", "https://shop.example", "imgUrl", "post_images/ad.png"));
        HomeActivity home = adminHome();
        // No idle here, so the form is replaced by the grid while its read is still pending.
        home.navigationMenu.performIdentifierAction(R.id.nav_manage_ads, 0);
        home.getSupportFragmentManager().executePendingTransactions();
        home.navigationMenu.performIdentifierAction(R.id.nav_home, 0);
        home.getSupportFragmentManager().executePendingTransactions();
        idle(); // the custom ad reaches a form that is gone
        // The test passes if the late answer throws nothing and the container holds the grid.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof HomeListFragment);
    }
}
