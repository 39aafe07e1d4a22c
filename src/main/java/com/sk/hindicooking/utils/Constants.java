/*
 * Collects shared string keys and one int: ad provider and flag names, Firebase node names, bundle
 * keys and admin emails.
 */
package com.sk.hindicooking.utils;

public class Constants {

    public static final String FACEBOOK_BOOLEAN = "facebook_boolean";
    public static final String CUSTOM_ADS_BOOLEAN = "custom_ads_boolean";
    public static final String ADMOB_BOOLEAN = "admob_boolean";
    public static final String FACEBOOK_APP_ID = "facebook_app_id";
    public static final String FACEBOOK_INT_TIMING = "facebook_int_timing";
    public static final String ADMOB_APP_ID = "admob_app_id";
    public static final String ADMOB_INT_TIMING = "admob_int_timing";
    public static final String FACEBOOK = "facebook";
    public static final String ADMOB = "admob";
    public static final String INTERSTITIAL = "interstitial";
    public static final String BANNER = "banner";
    /**
     * FirebaseUtils uses this value as its own top-level database node, a sibling of Ads rather
     * than a child of it.
     */
    public static final String CUSTOM_ADS = "custom_ads";
    /**
     * The constant names differ from their values; the keys actually used are adsUrl and imgUrl.
     */
    public static final String CUSTOM_ADS_URL = "adsUrl";
    public static final String CUSTOM_ADS_IMG = "imgUrl";
    /**
     * The root node that getAdsRef extends with a provider child; for example, passing ADMOB
     * yields the path Ads/admob.
     */
    public static final String ADS = "Ads";
    /**
     * FirebaseUtils builds its users and posts database paths and its post_images storage folder
     * from these three values, so changing one points every read and write at a different node.
     */
    public static final String USERS_KEY = "users";
    public static final String POSTS_KEY = "posts";
    public static final String POST_IMAGES = "post_images";
    public static final String CATEGORY_KEY = "Category";
    public static final String DESC_KEY = "Description";
    public static final String HOME_KEY = "Home";
    public static final String All_DISHES = "All dishes";
    /**
     * Bundle keys need only be unique and match between writer and reader; spaces in them are
     * allowed.
     */
    public static final String CAT_BUNDLE = "cat bundle";
    public static final String CREATECATEGORY_BUNDLE = "create category";
    public static final String DESC_POST_BUNDLE = "desc_post_bundle";
    public static final String LAST_SAVED_TIME = "LAST_SAVED_TIME";
    public static final String POST_BUNDLE = "post_bundle";
    public static final String ADMIN_EMAIL="admin@mail.example";
    public static final String ADMIN_MAIN_EMAIL="main.admin@mail.example";

    public static final int AD_MOB_TIME = 12;

}
