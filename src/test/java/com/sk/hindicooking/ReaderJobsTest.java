/*
 * Checks what any user can do without signing in, by launching the real screens under Robolectric
 * and following the Intents each one starts into the next. Data is seeded through Fixtures,
 * screens are opened with launch or the Fixtures helpers, and the asserts read the resulting
 * views, started intents, toasts and dialogs. Several tests write to the database after a screen
 * is up or gone, to check that lists follow changes only while started and that late answers reach
 * destroyed screens without harm.
 */
package com.sk.hindicooking;

import static com.sk.hindicooking.Fixtures.ads;
import static com.sk.hindicooking.Fixtures.awaitImage;
import static com.sk.hindicooking.Fixtures.category;
import static com.sk.hindicooking.Fixtures.describe;
import static com.sk.hindicooking.Fixtures.drawerItem;
import static com.sk.hindicooking.Fixtures.home;
import static com.sk.hindicooking.Fixtures.idle;
import static com.sk.hindicooking.Fixtures.launch;
import static com.sk.hindicooking.Fixtures.openCategory;
import static com.sk.hindicooking.Fixtures.offline;
import static com.sk.hindicooking.Fixtures.post;
import static com.sk.hindicooking.Fixtures.postsRef;
import static com.sk.hindicooking.Fixtures.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdView;
import com.sk.hindicooking.home.CategoryActivity;
import com.sk.hindicooking.home.DescriptionActivity;
import com.sk.hindicooking.home.HomeActivity;
import com.sk.hindicooking.home.PlayerActivity;
import com.sk.hindicooking.home.PrivacyFragment;
import com.sk.hindicooking.model.Category;
import com.sk.hindicooking.model.Post;
import com.sk.hindicooking.utils.FirebaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** The jobs that anyone can do, from HomeActivity on, as the app joins its screens. */
@RunWith(RobolectricTestRunner.class)
public class ReaderJobsTest {

    /**
     * Text of the TextView with id inside view, as a String.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheCategoryGridLive() throws Exception {
        category("Dal");
        // Home's toolbar carries the app name, Hindi Cooking.
        HomeActivity home = home();
        assertEquals("Hindi Cooking", home.getSupportActionBar().getTitle());
        RecyclerView grid = home.findViewById(R.id.home_recyc);
        assertEquals("Dal", text(row(grid, 0), R.id.home_list_txt));
        ImageView image = row(grid, 0).findViewById(R.id.home_list_img);
        // Glide loads off the main thread, so the image is waited for before its drawable is
        // checked.
        awaitImage(image);
        assertNotNull(image.getDrawable());

        // Written after the grid is up; the live listener must add it as row 1 without a reload.
        category("Paneer");
        idle();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals("Paneer", text(row(grid, 1), R.id.home_list_txt));
    }

    @Test
    public void categoryTapOpensItsPostsNewestFirst() {
        Category category = category("Dal");
        // Older is written before Newer.
        post(category, "Older", null, "older.png");
        post(category, "Newer", null, "newer.png");
        HomeActivity home = home();
        row(home.findViewById(R.id.home_recyc), 0).performClick();
        // The tap starts CategoryActivity; the captured Intent is then launched by hand to get the
        // opened screen.
        Intent opened = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), opened.getComponent().getClassName());

        CategoryActivity screen = launch(CategoryActivity.class, opened);
        assertEquals("Dal", screen.getSupportActionBar().getTitle());
        RecyclerView list = screen.findViewById(R.id.category_recyc);
        // Both posts are laid out, and adapter row 1, Newer, sits above row 0, so the newest post
        // shows on top.
        assertEquals(2, list.getChildCount());
        assertTrue(row(list, 1).getTop() < row(list, 0).getTop());
        assertEquals("Newer", text(row(list, 1), R.id.adm_list_txt));
    }

    @Test
    public void postTapShowsThePostAndTheDrawerSwapsIt() throws Exception {
        Category category = category("Dal");
        post(category, "Dal Tadka", null, "tadka.png");
        post(category, "Dal Makhani", null, "makhani.png");
        CategoryActivity list = openCategory(category);
        // Row 0 is the first post written, Dal Tadka.
        row(list.findViewById(R.id.category_recyc), 0).performClick();
        Intent opened = shadowOf(list).getNextStartedActivity();
        assertEquals(DescriptionActivity.class.getName(), opened.getComponent().getClassName());

        DescriptionActivity screen = launch(DescriptionActivity.class, opened);
        assertEquals("Dal Tadka", ((TextView) screen.findViewById(R.id.desc_title_textView)).getText().toString());
        assertEquals("Dal Tadka description", text(screen.findViewById(R.id.content_frame), R.id.desc_desc_textView));
        // Both the main picture and the video thumbnail must load, though this post has no video.
        for (int id : new int[] {R.id.desc_show_img, R.id.img_video_thumbnail}) {
            ImageView image = screen.findViewById(id);
            awaitImage(image);
            assertNotNull(image.getDrawable());
        }
        // The side drawer lists every post of the category; tapping row 1 must replace the shown
        // post with Dal Makhani.
        RecyclerView drawer = screen.findViewById(R.id.left_drawer);
        assertEquals(2, drawer.getAdapter().getItemCount());
        row(drawer, 1).performClick();
        idle();
        assertEquals("Dal Makhani", ((TextView) screen.findViewById(R.id.desc_title_textView)).getText().toString());
    }

    @Test
    public void shareSendsThePostAsPlainText() {
        Category category = category("Dal");
        DescriptionActivity screen = describe(category, post(category, "Dal Tadka", null, "tadka.png"));
        screen.findViewById(R.id.floatingActionButton).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The ACTION_SEND intent sits inside the chooser's EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The text must hold the store link for this package, then the title, a blank line and the
        // description.
        assertTrue(text, text.contains("details?id=com.sk.hindicooking") && text.contains("Dal Tadka\n\nDal Tadka description"));
    }

    @Test
    public void videoThumbnailOpensThePlayerWithTheCustomAd() {
        Category category = category("Dal");
        DescriptionActivity screen = describe(category, post(category, "Dal Tadka", "vid123", "tadka.png"));
        // Tapping the thumbnail starts the player with the post's video.
        screen.findViewById(R.id.img_video_thumbnail).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), opened.getComponent().getClassName());

        Map<String, Object> customAd = new HashMap<>();
        customAd.put("adsUrl", "https://shop.example/spices");
        customAd.put("imgUrl", "post_images/tadka.png");
        customAd.put("custom_ads_boolean", true);
        // Written after the Intent is captured but before the player is launched, so the player's
        // read at start finds it.
        FirebaseUtils.getCustomAdsRef().setValue(customAd);
        PlayerActivity player = launch(PlayerActivity.class, opened);
        // player_view is read as a TextView whose text carries the video id it got.
        assertEquals("Video: vid123", ((TextView) player.findViewById(R.id.player_view)).getText().toString());
        TextView ad = player.findViewById(R.id.ads_textview);
        assertEquals("https://shop.example/spices", ad.getText().toString());
        // Tapping the ad image opens its link with ACTION_VIEW.
        player.findViewById(R.id.ads_imageView).performClick();
        Intent link = shadowOf(player).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(Uri.parse("https://shop.example/spices"), link.getData());
    }

    @Test
    public void privacyItemShowsTheBundledPolicy() throws Exception {
        HomeActivity home = home();
        drawerItem(home, R.id.nav_privacy);
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.home_container) instanceof PrivacyFragment);
        WebView page = home.findViewById(R.id.webView1);
        // The policy page is loaded from the app's assets.
        assertEquals("file:///android_asset/privacy_policy.html", shadowOf(page).getLastLoadedUrl());
        // open throws if the asset is missing, so this proves the page is bundled.
        home.getAssets().open("privacy_policy.html").close();
    }

    @Test
    public void admobBannersShowOnHomeCategoryAndDescription() {
        // With admob switched on, each of the three screens must put exactly one AdView in its
        // banner container.
        ads("admob", true, "admob-interstitial");
        Category category = category("Dal");
        Post post = post(category, "Dal Tadka", null, "tadka.png");
        ViewGroup homeAds = home().findViewById(R.id.adMobView);
        ViewGroup categoryAds = openCategory(category).findViewById(R.id.adMobCatView);
        ViewGroup descriptionAds = describe(category, post).findViewById(R.id.adMobDescView);
        for (ViewGroup banner : new ViewGroup[] {homeAds, categoryAds, descriptionAds}) {
            assertEquals(1, banner.getChildCount());
            assertTrue(banner.getChildAt(0) instanceof AdView);
        }
    }

    @Test
    public void offlineTapShowsTheDialogWhoseOkOpensSettings() {
        category("Dal");
        HomeActivity home = home();
        offline();
        // Offline, tapping a category starts no activity and shows the no-connection dialog
        // instead.
        row(home.findViewById(R.id.home_recyc), 0).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("No Internet Connection", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // OK opens the system settings through startActivityForResult.
        assertEquals(Settings.ACTION_SETTINGS, shadowOf(home).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void postScreenTakesAPostWithoutImageAndAdSettingsThatArriveLate() {
        ads("admob", true, "admob-interstitial");
        ads("facebook", true, "fb-interstitial");
        Category category = category("Dal");
        // A post with null video and null image, written straight to the database.
        Post plain = new Post(FirebaseUtils.getUid(), "Plain Dal", "No picture", null, null);
        postsRef(category).child(plain.getPostId()).setValue(plain);
        assertEquals("Plain Dal", text(describe(category, plain).findViewById(R.id.content_frame), R.id.desc_title_textView));

        Intent intent = new Intent().putExtra("post_bundle", plain).putExtra("Category", category);
        // The screen is created, started, stopped and destroyed without resuming, while both ad
        // settings are stored.
        Robolectric.buildActivity(DescriptionActivity.class, intent).create().start().stop().destroy();
        idle(); // the ad settings reach a fragment that is gone
    }

    @Test
    public void adLinkThatNoAppOpensLeavesThePlayerUp() {
        Map<String, Object> customAd = new HashMap<>();
        // The link has no scheme, so the VIEW intent built from it resolves to no activity.
        customAd.put("adsUrl", "shop.example/spices");
        customAd.put("imgUrl", "post_images/ad.png");
        customAd.put("custom_ads_boolean", true);
        FirebaseUtils.getCustomAdsRef().setValue(customAd);
        // With activity checking on, starting an Intent that nothing resolves throws, as it would
        // on a device.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        PlayerActivity player = launch(PlayerActivity.class, new Intent().putExtra("videoUrl", "vid123"));
        // Both the text and the image must fall back to a toast naming the URL and keep the player
        // open.
        for (int id : new int[] {R.id.ads_textview, R.id.ads_imageView}) {
            ShadowToast.reset();
            player.findViewById(id).performClick();
            assertTrue(ShadowToast.getTextOfLatestToast().contains("shop.example/spices"));
        }
        assertFalse(player.isFinishing());
    }

    @Test
    public void listsFollowTheDatabaseOnlyWhileStartedAndScreensLetGoWhenClosed() {
        Category category = category("Dal");
        Post tadka = post(category, "Dal Tadka", null, "tadka.png");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        ActivityController<DescriptionActivity> description = Robolectric.buildActivity(DescriptionActivity.class,
                new Intent().putExtra("post_bundle", tadka).putExtra("Category", category)).setup();
        RecyclerView grid = home.get().findViewById(R.id.home_recyc);
        RecyclerView drawer = description.get().findViewById(R.id.left_drawer);
        // Both screens are paused and stopped before the new data is written.
        home.pause().stop();
        description.pause().stop();
        category("Paneer");
        post(category, "Dal Makhani", null, "makhani.png");
        idle();
        // Stopped screens ignore the changes: each list still has one item.
        assertEquals(1, grid.getAdapter().getItemCount());
        assertEquals(1, drawer.getAdapter().getItemCount());
        // Starting again reattaches the listeners, which deliver the current data: two categories
        // and two posts.
        home.start();
        description.start();
        idle();
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(2, drawer.getAdapter().getItemCount());

        home.stop().destroy();
        description.stop().destroy();
        // Ad settings written after destroy must not reach the closed screens, whose interstitial
        // ids stay null.
        ads("admob", true, "admob-interstitial");
        ads("facebook", true, "fb-interstitial");
        idle();
        assertNull(home.get().admobInterstitialID);
        assertNull(description.get().facebookInterstitialID);
    }
}
