/*
 * Robolectric tests of the app's rules and error paths. They cover the time gate that paces
 * interstitial ads, and how a due AdMob or Facebook interstitial delays or blocks opening a
 * category or post. They also cover the Facebook banner, and the admin forms for ads, custom ads,
 * categories and posts, which must write nothing when incomplete. The last two cases are a post
 * delete whose stored image is gone and a cancelled Google sign-in. Each test seeds data with
 * Fixtures helpers, starts a screen, clicks its views, runs pending work with idle, then checks
 * the database with read, or checks toasts and views.
 */
package com.sk.hindicooking;

import static com.sk.hindicooking.Fixtures.adminHome;
import static com.sk.hindicooking.Fixtures.ads;
import static com.sk.hindicooking.Fixtures.category;
import static com.sk.hindicooking.Fixtures.describe;
import static com.sk.hindicooking.Fixtures.createCategory;
import static com.sk.hindicooking.Fixtures.drawerItem;
import static com.sk.hindicooking.Fixtures.home;
import static com.sk.hindicooking.Fixtures.idle;
import static com.sk.hindicooking.Fixtures.openCategory;
import static com.sk.hindicooking.Fixtures.post;
import static com.sk.hindicooking.Fixtures.postsRef;
import static com.sk.hindicooking.Fixtures.read;
import static com.sk.hindicooking.Fixtures.row;
import static com.sk.hindicooking.Fixtures.sendPost;
import static com.sk.hindicooking.Fixtures.signIn;
import static com.sk.hindicooking.Fixtures.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.sk.hindicooking.home.CategoryActivity;
import com.sk.hindicooking.home.DescriptionActivity;
import com.sk.hindicooking.home.HomeActivity;
import com.sk.hindicooking.model.Category;
import com.sk.hindicooking.model.Post;
import com.sk.hindicooking.utils.FirebaseUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The rules, branches and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void checkTimeLimitIsDueFirstThenOnlyPastTheLimit() {
        HomeActivity home = home();
        // With no saved time in the preferences, the first call is due.
        assertTrue(home.checkTimeLimit(8));
        // A due call records the current time, so a call made straight after it is not due.
        assertFalse(home.checkTimeLimit(8));
        // The pattern and the preference file and key must match what HomeActivity stores, or
        // checkTimeLimit would not find this value.
        String twentySecondsAgo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                .format(new Date(System.currentTimeMillis() - 20_000));
        // commit rather than apply, so the backdated time is in place before the next call reads
        // it.
        home.getSharedPreferences("My_preferences_shared", Context.MODE_PRIVATE).edit()
                .putString("LAST_SAVED_TIME", twentySecondsAgo).commit();
        // A saved time 20 seconds back counts as past the limit of 8, so the gate opens again and
        // then closes on the next call.
        assertTrue(home.checkTimeLimit(8));
        assertFalse(home.checkTimeLimit(8));
    }

    @Test
    public void dueAdmobInterstitialHoldsTheCategoryTapUntilTheNextTap() {
        ads("admob", true, "admob-interstitial");
        category("Dal");
        HomeActivity home = home();
        row(home.findViewById(R.id.home_recyc), 0).performClick();
        // The first tap shows the due interstitial and starts nothing, but keeps the category's
        // intent in catIntent for later.
        assertNull(shadowOf(home).getNextStartedActivity());
        assertNotNull(home.catIntent);
        // The second tap starts the held intent.
        row(home.findViewById(R.id.home_recyc), 0).performClick();
        assertEquals(CategoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dueFacebookInterstitialOpensThePostOnlyWithAnInterstitialId() {
        Category category = category("Dal");
        post(category, "Dal Tadka", null, "tadka.png");
        ads("facebook", true, "fb-interstitial");
        CategoryActivity withId = openCategory(category);
        row(withId.findViewById(R.id.category_recyc), 0).performClick();
        assertEquals(DescriptionActivity.class.getName(), shadowOf(withId).getNextStartedActivity().getComponent().getClassName());

        ads("facebook", true, null);
        CategoryActivity withoutId = openCategory(category);
        // The first screen's tap saved a time in the shared preferences. Clearing them makes the
        // gate due again, so this tap meets a due interstitial.
        withoutId.getSharedPreferences("My_preferences_shared", Context.MODE_PRIVATE).edit().clear().commit();
        row(withoutId.findViewById(R.id.category_recyc), 0).performClick();
        // With no interstitial id, a due Facebook ad starts no activity at all.
        assertNull(shadowOf(withoutId).getNextStartedActivity());
    }

    @Test
    public void dueAdmobInterstitialKeepsTheShownPostOnADrawerTap() {
        ads("admob", true, "admob-interstitial");
        Category category = category("Dal");
        Post tadka = post(category, "Dal Tadka", null, "tadka.png");
        post(category, "Dal Makhani", null, "makhani.png");
        DescriptionActivity screen = describe(category, tadka);
        // Row 1 is Dal Makhani; tapping it while an AdMob interstitial is due must not replace the
        // shown post.
        row(screen.findViewById(R.id.left_drawer), 1).performClick();
        // Runs the main looper's pending work, so any late update of the screen has happened
        // before the check.
        idle();
        assertEquals("Dal Tadka", ((TextView) screen.findViewById(R.id.desc_title_textView)).getText().toString());
    }

    @Test
    public void facebookBannerShowsWhenFacebookIsOn() {
        ads("admob", false, "admob-interstitial");
        ads("facebook", true, "fb-interstitial");
        ViewGroup banner = home().findViewById(R.id.adMobView);
        // With AdMob off and Facebook on, the banner container holds exactly one view, a Facebook
        // AdView.
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof com.facebook.ads.AdView);
    }

    @Test
    public void adsFormTakesOneNetworkAndWritesOnlyWhatIsComplete() {
        HomeActivity home = adminHome();
        drawerItem(home, R.id.nav_manage_ads);
        CheckBox admob = home.findViewById(R.id.checkbox_admob);
        CheckBox facebook = home.findViewById(R.id.checkbox_facebook);
        admob.performClick();
        // A second network is refused while one is checked: Facebook stays unchecked and a toast
        // explains why.
        facebook.performClick();
        assertTrue(admob.isChecked());
        assertFalse(facebook.isChecked());
        assertEquals("You can add only one type ads", ShadowToast.getTextOfLatestToast());

        type(home, R.id.edt_admob_app_id, "admob-app");
        type(home, R.id.edt_admob_int, "admob-interstitial");
        type(home, R.id.edt_admob_ban, "admob-banner");
        home.findViewById(R.id.btn_ads_update).performClick();
        idle();
        // The time field is left empty, so nothing is written under the AdMob node and the field
        // shows Required.
        assertNull(read(FirebaseUtils.getAdsRef("admob")));
        assertEquals("Required", ((EditText) home.findViewById(R.id.edt_admob_time)).getError().toString());

        // This click unchecks AdMob, leaving no network chosen. The update then writes false to
        // both networks' boolean.
        admob.performClick();
        home.findViewById(R.id.btn_ads_update).performClick();
        idle();
        assertEquals(false, read(FirebaseUtils.getAdsRef("admob").child("admob_boolean")));
        assertEquals(false, read(FirebaseUtils.getAdsRef("facebook").child("facebook_boolean")));
    }

    @Test
    public void customAdNeedsAnImageTheFirstTime() {
        HomeActivity home = adminHome();
        drawerItem(home, R.id.nav_manage_ads);
        ((CheckBox) home.findViewById(R.id.checkbox_customAds)).setChecked(true);
        // The URL is filled but no image was picked, so the form stops before any write.
        type(home, R.id.edt_custom_adsUrl, "https://shop.example");
        home.findViewById(R.id.btn_custom_ads_update).performClick();
        idle();
        assertNull(read(FirebaseUtils.getCustomAdsRef()));
        assertEquals("Please select an image", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void createCategoryWritesNothingWithoutANameOrAnImage() throws Exception {
        HomeActivity home = adminHome();
        // A name without an image is refused with a toast.
        createCategory(home, "Sweets", null);
        assertEquals("Please select an image", ShadowToast.getTextOfLatestToast());

        // A name of only a space counts as empty even with an image: the name field gets an error.
        createCategory(home, " ", "sweets.png");
        assertNotNull(((EditText) home.findViewById(R.id.edt_create_cat)).getError());
        // Neither attempt added anything under the Home node, where StartApp shows categories are
        // stored.
        assertNull(read(FirebaseUtils.getPostRef("Home")));
    }

    @Test
    public void sendPostWritesNothingWithAnEmptyField() throws Exception {
        adminHome();
        Category category = category("Dal");
        // The third field is empty, so no post is stored and the description field carries the
        // error.
        CategoryActivity screen = sendPost(category, "Dal Tadka", "");
        assertNull(read(postsRef(category)));
        assertNotNull(((EditText) screen.findViewById(R.id.edt_post_send_desc)).getError());
    }

    @Test
    public void deletingAPostWhoseImageIsMissingKeepsTheRow() {
        adminHome();
        Category category = category("Dal");
        Post post = post(category, "Dal Tadka", null, "tadka.png");
        // Removes the post's image from storage first, so the delete flow meets a missing image.
        FirebaseStorage.getInstance().getReference(post.getPostImgUrl()).delete();
        CategoryActivity screen = openCategory(category);
        row(screen.findViewById(R.id.category_recyc), 0).findViewById(R.id.adm_list_del).performClick();
        // Confirms the delete through the positive button of the latest dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The post's node survives, because the failed image removal stops the row being deleted.
        assertNotNull(read(postsRef(category).child(post.getPostId())));
    }

    @Test
    public void cancelledSignInLeavesTheDrawerSignedOut() {
        HomeActivity home = home();
        // Null result data is read as a cancelled sign-in.
        signIn(home, null);
        assertEquals("Google sign in failed", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        // The drawer stays in its signed-out state: the sign-in item is shown and the item at
        // index 4 is hidden.
        assertTrue(home.navigationMenu.findItem(R.id.nav_sign_in).isVisible());
        assertFalse(home.navigationMenu.getItem(4).isVisible());
    }
}
