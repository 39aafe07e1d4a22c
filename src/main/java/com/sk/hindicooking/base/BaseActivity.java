/*
 * Base activity that other screens extend to share Firebase sign-in state, Google sign-out, a
 * private preferences store, progress and toast helpers, a connectivity check, and remotely
 * configured AdMob and Facebook ads. onCreate opens preferences, reads the current Firebase user,
 * builds an auto-managed Google API client, and attaches listeners to two ad-config nodes. Those
 * listeners fill the public ID, timing and enable fields, then create and load the first
 * interstitials. Subclasses call showInterstitial or showFacebookInterstitial, which
 * checkTimeLimit can gate, and may set catIntent so that closing an AdMob interstitial opens the
 * next screen. onDestroy detaches both listeners.
 */
package com.sk.hindicooking.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.muddzdev.styleabletoast.StyleableToast;
import com.sk.hindicooking.R;
import com.sk.hindicooking.utils.FirebaseUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class BaseActivity extends AppCompatActivity  implements GoogleApiClient.OnConnectionFailedListener{
    private static final String TAG = "BaseActivity";


    private boolean viewClicked=false;
    private Handler facebookHandler =new Handler();



    /**
     * Built in onCreate with enableAutoManage, so it connects and disconnects along with this
     * activity; signOut hands it to the Google sign-in API.
     */
    protected GoogleApiClient mGoogleApiClient;
    private GoogleSignInOptions mGso;


    /**
     * Filled from the admob config node on each change and null until the first snapshot arrives,
     * which is why the ad helpers test these for null before use.
     */
    public  String admobAppId;
    public String admobInterstitialID;
    public String admobBannerId;
    public Boolean admobBoolean;


    /**
     * Filled from the facebook config node the same way; they stay null if that node is missing.
     */
    public String facebookAppId;
    public String facebookInterstitialID;
    public String facebookBannerId;
    public Boolean facebookBoolean;




    protected ProgressDialog mProgressDialog;


    public FirebaseUser mFirebaseUser;
    protected FirebaseAuth mAuth;

    protected String userEmail;
    protected String userName;


    protected SharedPreferences sharedPref;
    protected SharedPreferences.Editor editor;

    /**
     * Private file holding the sign-in keys Email, Registered and Username, plus LAST_SAVED_TIME
     * used by checkTimeLimit.
     */
    protected static final String MyPREFERENCES="My_preferences_shared";
    public static final String SHARED_PREF_ADMOB="admob_shared_pref";

    private SharedPreferences.Editor sharedPrefAdmobEditor;
    private SharedPreferences sharedPrefCheckAdmobTime;



    /**
     * Replaced on config changes, on dismissal, on error and on a failed show, so a reference kept
     * elsewhere can point to an old instance.
     */
    public com.facebook.ads.InterstitialAd samFBInterstitialAd;
    public InterstitialAd admobInterstitialAd;

    /**
     * Started when an AdMob interstitial closes; it is never cleared here, so every later close
     * starts the same intent again.
     */
    public Intent catIntent;

    /**
     * Kept so onDestroy can remove exactly these listener objects.
     */
    private ValueEventListener facebookAdsListener, admobAdsListener;



    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate: ");
        sharedPref =getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);
        // One shared editor; every write in this class goes through it and is committed
        // synchronously.
        editor=sharedPref.edit();


        //==========================Firebase Authentication ===============================//
        mAuth =FirebaseAuth.getInstance();
        if(mAuth!=null){
            Log.d(TAG, "onCreate: checking");
            // getCurrentUser returns null when nobody is signed in, so subclasses must handle a
            // null mFirebaseUser.
            mFirebaseUser =mAuth.getCurrentUser();

        }


        //========================Google signin client===================================//
        mGso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.web_client_id))
                .requestEmail()
                .build();
        // enableAutoManage registers this activity as the connection-failure listener, which is
        // why the class implements OnConnectionFailedListener.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, mGso)
                .build();

        DatabaseReference facebookAdsRef =FirebaseUtils.getAdsRef("facebook");
        // This listener runs once with the current value and again on every later change to the
        // node, until onDestroy removes it. Each change creates and loads a new Facebook
        // interstitial.
        facebookAdsListener = facebookAdsRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
               // A missing node leaves every Facebook field at its previous value.
               if(dataSnapshot.exists()){

                   facebookAppId=dataSnapshot.child("facebook_app_id").getValue(String.class);
                   facebookInterstitialID=dataSnapshot.child("interstitial").getValue(String.class);
                   facebookBannerId=dataSnapshot.child("banner").getValue(String.class);
                   facebookIntTiming=dataSnapshot.child("facebook_int_timing").getValue(String.class);
                   facebookBoolean=dataSnapshot.child("facebook_boolean").getValue(Boolean.class);

                   if(facebookIntTiming!=null){
                       // The timing is stored as a string and must be a decimal integer, e.g. "30"
                       // gives 30; other text makes parseInt throw here.
                       facebookIntTime=Integer.parseInt(facebookIntTiming);
                       Log.e(TAG, "onDataChange: facebook time in int value "+facebookIntTime );
                   }

                   Log.e(TAG, "onDataChange: facebookAppId "+facebookAppId );

                   Log.e(TAG, "onDataChange: facebookInterstitialID"+facebookInterstitialID );
                   Log.e(TAG, "onDataChange:facebookBannerId "+facebookBannerId );
                   Log.e(TAG, "onDataChange:facebookIntTiming "+facebookIntTiming );
                   Log.e(TAG, "onDataChange: facebookBoolean"+facebookBoolean );


                   // A new ad is built and loaded only when the flag is true and an app ID is
                   // present; otherwise any earlier samFBInterstitialAd is left as it was.
                   if(facebookBoolean!=null&&facebookBoolean) {
                       if (facebookAppId != null) {
                           samFBInterstitialAd=newFacebookIntertitialAd();
                          samFBInterstitialAd.loadAd();
                       }
                   }
               }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        DatabaseReference admobAdsRef =FirebaseUtils.getAdsRef("admob");
     // Like the Facebook listener, this fires once now and again on every later change, until
     // onDestroy removes it.
     admobAdsListener = admobAdsRef.addValueEventListener(new ValueEventListener() {
         @Override
         public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            if(dataSnapshot.exists()){
                admobAppId=dataSnapshot.child("admob_app_id").getValue(String.class);
                admobInterstitialID=dataSnapshot.child("interstitial").getValue(String.class);
                admobBannerId=dataSnapshot.child("banner").getValue(String.class);
                admobIntTiming=dataSnapshot.child("admob_int_timing").getValue(String.class);
                admobBoolean=dataSnapshot.child("admob_boolean").getValue(Boolean.class);

                Log.e(TAG, "onDataChange: admobAppId "+admobAppId );
                Log.e(TAG, "onDataChange: admobInterstitialID "+admobInterstitialID );
                Log.e(TAG, "onDataChange: admobBannerId  "+admobBannerId );
                Log.e(TAG, "onDataChange: admobIntTiming "+admobIntTiming );
                Log.e(TAG, "onDataChange: admobBoolean "+admobBoolean );

                if(admobIntTiming!=null){
                    admobIntTime=Integer.parseInt(admobIntTiming);
                    Log.e(TAG, "onDataChange: admobIntTime "+admobIntTime );
                }

                // With ads enabled, each config change reinitializes MobileAds and replaces the
                // interstitial with a freshly loading one built from the new IDs.
                if(admobBoolean!=null&&admobBoolean) {
                    if (admobAppId != null) {
                        MobileAds.initialize(BaseActivity.this, admobAppId);
                        admobInterstitialAd = newInterstitialAd();
                        loadInterstitial();
                    }
                }
            }
         }

         @Override
         public void onCancelled(@NonNull DatabaseError databaseError) {

         }
     });


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without these removals the listeners would keep firing and writing fields of a destroyed
        // activity.
        FirebaseUtils.getAdsRef("facebook").removeEventListener(facebookAdsListener);
        FirebaseUtils.getAdsRef("admob").removeEventListener(admobAdsListener);
    }






    //==================================== Adding an admob Interstitial Ads  ============================================//

    private void loadInterstitial(){
        // Assumes admobInterstitialAd is set; every caller assigns it on the line just before.
        AdRequest adRequest=new AdRequest.Builder().build();
        admobInterstitialAd.loadAd(adRequest);
    }

    /**
     * Reads admobInterstitialID at creation time, so a changed ID takes effect only on the next
     * new ad.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(admobInterstitialID);
        interstitialAd.setAdListener(new AdListener(){


            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);

            }


            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Navigation waits until the ad closes; the spent ad is then replaced and loaded
                // at once so the next show has one ready.
                if(catIntent!=null)
                    startActivity(catIntent);
                admobInterstitialAd=newInterstitialAd();
                loadInterstitial();

            }

        });

        return interstitialAd;
    }
    /**
     * Stays 0 until the config supplies admob_int_timing.
     */
    public int admobIntTime=0;
    public String admobIntTiming;
    /**
     * Shows a loaded ad at once; otherwise, if ads are enabled and an ad object exists, it is
     * discarded and a new load starts, nothing is shown on this call, and catIntent is not
     * started.
     */
    public void showInterstitial() {

        Log.e(TAG, "showInterstitial: admobBoolean"+admobBoolean );
        Log.e(TAG, "showInterstitial: admobInterstitialAd"+admobInterstitialAd );
        if (admobInterstitialAd != null&&admobInterstitialAd.isLoaded()) {
            admobInterstitialAd.show();
        }else {
            if(admobBoolean!=null&&admobBoolean){
                if(admobInterstitialAd!=null) {
                    admobInterstitialAd = newInterstitialAd();
                    loadInterstitial();
                }
            }
        }
    }

    /**
     * Returns true and stamps the current time when no stamp exists or more than `second` seconds
     * have passed; otherwise returns false and keeps the old stamp.
     */
    public  boolean checkTimeLimit(int second){
        Log.e(TAG, "checkTimeLimit: start");
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        // Formatted before the stored value is read; the same default-locale pattern is used to
        // parse it back.
        String formattedDate = df.format(Calendar.getInstance().getTime());
        Log.w(TAG, "checkTimeLimit: str date "+formattedDate );
        if(Objects.requireNonNull(sharedPref.getString("LAST_SAVED_TIME", "")).isEmpty()){
            Log.w(TAG, "checkTimeLimit: if LAST_SAVED_TIME empty ");

            editor.putString("LAST_SAVED_TIME",formattedDate);
            editor.commit();

            // The very first call always returns true, so the first ad is not delayed.
            return true;
        }else {
            long diffSeconds;
            long diff;
            String lastTime = sharedPref.getString("LAST_SAVED_TIME", "");
            Log.w(TAG, "checkTimeLimit: toyBorntime "+lastTime );
            try {
                Date d1 = df.parse(lastTime);
                System.out.println(d1);
                Date d2 = new Date();
                diff = d2.getTime() - d1.getTime();
                // Stored stamps have no milliseconds and integer division truncates, e.g. stored
                // 10:00:00 and now 10:00:30.9 give 30; with second=30 that is not greater, so
                // false, and at 10:00:31 it is true and 10:00:31 is stored.
                diffSeconds = diff / 1000 ;

                Log.w(TAG, "checkTimeLimit: diff in second  "+diffSeconds );
                if(diffSeconds>second){
                    //show ads
                    Log.w(TAG, "checkTimeLimit: second is grater then 8");
                    // Remove then put has the same net effect as overwriting the stamp with now.
                    editor.remove("LAST_SAVED_TIME");
                    editor.commit();
                    editor.putString("LAST_SAVED_TIME",formattedDate);
                    editor.commit();
                    return true;
                }
            } catch (ParseException e) {
                // An unparseable stored stamp falls through to false, leaves the stamp unchanged,
                // and every later call fails the same way.
                e.printStackTrace();
            }
        }
        return false;
    }







    //==================================== Adding an Facebook Interstitial Audience Ads  ==============================//

    public String facebookIntTiming;
    /**
     * Stays 0 until the config supplies facebook_int_timing.
     */
    public int facebookIntTime;


    /**
     * Returns true either when an ad is shown or when a new load has merely started, so true does
     * not mean the user saw an ad; false means ads are off or there is no interstitial ID.
     */
    public boolean showFacebookInterstitial(){
        Log.e(TAG, "showFacebookInterstitial:  FacebookInterstitialAd  "+ samFBInterstitialAd);

        if (samFBInterstitialAd != null && samFBInterstitialAd.isAdLoaded() && facebookBoolean) {
            samFBInterstitialAd.show();
            return true;
        }else {
            if(facebookBoolean!=null&&facebookBoolean){
                if(facebookInterstitialID!=null) {
                    samFBInterstitialAd = newFacebookIntertitialAd();
                    samFBInterstitialAd.loadAd();
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Creates the ad without loading it; callers call loadAd themselves.
     */
    public com.facebook.ads.InterstitialAd newFacebookIntertitialAd(){

        com.facebook.ads.InterstitialAd interstitialAd = new com.facebook.ads.InterstitialAd(this, facebookInterstitialID);

// Set a listener to get notified on changes or when the user interact with the ad.
        interstitialAd.setAdListener(new AbstractAdListener(){

            @Override
            public void onInterstitialDisplayed(Ad ad) {
                super.onInterstitialDisplayed(ad);
                Log.e(TAG, "onInterstitialDisplayed: onInterstitialDisplayed" );

            }


            @Override
            public void onInterstitialDismissed(Ad ad) {
                super.onInterstitialDismissed(ad);
                // The replacement is not loaded here, so the next showFacebookInterstitial finds
                // it unloaded and starts the load then.
                samFBInterstitialAd = newFacebookIntertitialAd();
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                super.onError(ad, adError);
                Log.e(TAG, "onError: facebook ads error" );
                // The failed instance is destroyed before being replaced with an unloaded one, as
                // in the dismissal case.
                samFBInterstitialAd.destroy();
                samFBInterstitialAd = newFacebookIntertitialAd();

            }

            @Override
            public void onAdLoaded(Ad ad) {
                super.onAdLoaded(ad);
                Log.e(TAG, "onAdLoaded: facebook " );
            }


            @Override
            public void onAdClicked(Ad ad) {
                super.onAdClicked(ad);
                Log.e(TAG, "onAdClicked: facebook" );
            }
        });
        return interstitialAd;


    }

    //==========================Google Signin========================//



    protected void signOut(){
        // Firebase signs out at once; the stored sign-in keys are cleared while Google sign-out
        // runs asynchronously, and LAST_SAVED_TIME is kept.
        mAuth.signOut();
        showProgressDialog();
        editor.remove("Email");
        editor.remove("Registered");
        editor.remove("Username");
        editor.commit();
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(@NonNull Status status) {
                // The dialog shown before the request stays up until this callback.
                dismissProgressDialog();
                showToast("Logged out",Color.RED );
            }
        });
    }


    /**
     * Connection failures are ignored.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    //===================Set Toolbar==============//

    protected void setToolbar(String user_name){
        // The layout must contain custom_toolbar; requireNonNull throws if no action bar results.
        Toolbar toolbar = findViewById(R.id.custom_toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(user_name);

    }






    /**
     * One dialog is created lazily and reused for every later call.
     */
    public void showProgressDialog(){
        if (mProgressDialog==null){
            mProgressDialog=new ProgressDialog(this);
            mProgressDialog.setMessage(getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
    }

    public void dismissProgressDialog(){
        // Does nothing when the dialog was never created or is already hidden.
        if (mProgressDialog!=null && mProgressDialog.isShowing()){
            mProgressDialog.dismiss();
        }
    }

    //===================showToast==========//

    public void showToast(String message,int color){

        // Text is always white; only the background takes the given color.
        new StyleableToast
                .Builder(this)
                .text(message)
                .textColor(Color.WHITE)
                .backgroundColor(color)
                .show();
    }


    //===============isOnline===============//
    public boolean isOnline(){
        // Returns true only when an active network is both connected and available.
        ConnectivityManager cm =(ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo!= null && netInfo.isConnected() && netInfo.isAvailable()){
            return true;
        }else {

            // The dialog is shown without waiting, so false is returned right away whatever the
            // user then picks.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("No Internet Connection")
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // OK opens the system settings screen rather than retrying the check.
                            startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                        }
                    })
                    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        }

        return false;
    }



    /**
     * The config listeners never call this, so a call made before both IDs arrive leaves the view
     * untouched.
     */
    public void showBannerAds(AdView adView) {
        Log.e(TAG, "showBannerAds: admobBannerId" +admobBannerId);
        if (admobAppId!=null&&admobBannerId!=null) {
            AdRequest request = new AdRequest.Builder()
                    .addTestDevice(admobAppId)
                    .build();

            if(admobBoolean!=null&&admobBoolean) {

                // With ads enabled the view gets the configured banner unit, becomes visible and
                // starts loading.
                adView.setAdUnitId(admobBannerId);
                adView.setVisibility(View.VISIBLE);
                adView.loadAd(request);
            }else {
                adView.setVisibility(View.INVISIBLE);
                // The final state is GONE, so a disabled banner takes no layout space.
                adView.setVisibility(View.GONE);
            }

        }
    }






}
