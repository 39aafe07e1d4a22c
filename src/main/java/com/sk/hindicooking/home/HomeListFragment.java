/*
 * Shows the categories stored under the Home node of the database as a two-column staggered grid,
 * with banner ads under it. onCreateView inflates the layout and intializeViews sets up the grid.
 * When the device is online, showHomeList builds a FirebaseRecyclerAdapter whose
 * populateViewHolder binds each row, wires its delete button and opens CategoryActivity on tap.
 * The adapter only receives data between startListening in onStart and stopListening in onStop.
 * showBannerAdsInHome reads the facebook and admob ad settings once each and adds a banner when a
 * setting allows it; onDestroy frees those banners.
 */
package com.sk.hindicooking.home;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdSize;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.mikepenz.itemanimators.SlideDownAlphaAnimator;
import com.sk.hindicooking.R;
import com.sk.hindicooking.base.BaseActivity;
import com.sk.hindicooking.base.BaseFragment;
import com.sk.hindicooking.model.Category;
import com.sk.hindicooking.utils.FirebaseUtils;

import java.util.Objects;

public class HomeListFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shown while a bound category lacks a catId and hidden when it has one; one view is shared by
     * all rows, so the last row bound decides its state.
     */
    private TextView homeTextView;
    private RecyclerView homeCatRecyc;
    /**
     * Set in onAttach from the host context; populateViewHolder reads its navigationMenu to decide
     * whether delete buttons show.
     */
    private HomeActivity homeActivity;
    private static final String TAG = "HomeListFragment";

    //Banner Ads
    private AdView homeAdmobAdView;
    /**
     * Kept, like the admob banner above, so onDestroy can destroy it; stays null if no Facebook
     * banner was created.
     */
    private com.facebook.ads.AdView homeFbAdView;

    /**
     * Found by id adMobView; showBannerAdsInHome casts it to RelativeLayout and adds banners to
     * it.
     */
    private View adContainer;

    //Category recyc adapter for FirebaseRecyclerAdapter
    private FirebaseRecyclerAdapter<Category, HomeListHolder> homeRecycAdapter;

    /**
     * The same host object as homeActivity, seen as BaseActivity for the ad flags, the timing
     * check and the shared catIntent.
     */
    private BaseActivity baseActivity;

    public HomeListFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home_list, container, false);

        //initializing views
        intializeViews(view);
        return view;
    }

    /**
     * Called once from onCreateView with the freshly inflated view; it wires the grid and starts
     * loading.
     */
    private void intializeViews(View view) {
        homeCatRecyc = view.findViewById(R.id.home_recyc);
        homeTextView = view.findViewById(R.id.home_textView);
        adContainer = view.findViewById(R.id.adMobView);

        // Two columns stacked vertically, and items may have unequal heights.
        StaggeredGridLayoutManager staggeredGridLayoutManagerHome =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        homeCatRecyc.setHasFixedSize(true);
        homeCatRecyc.setLayoutManager(staggeredGridLayoutManagerHome);
        // Stays in place only while offline, since showHomeList replaces it with
        // DefaultItemAnimator.
        homeCatRecyc.setItemAnimator(new SlideDownAlphaAnimator());

        // Being offline at creation means no adapter is built, and the grid stays empty until the
        // view is created again; onStart and onStop guard against that null adapter.
        if (isOnline()) {
            showHomeList();
        }
        // Banners are requested whether or not the device is online.
        showBannerAdsInHome(adContainer);


    }


    /**
     * Builds the adapter over FirebaseUtils.getPostRef("Home"), mapping each child to a Category
     * and to a home_list_row view held by HomeListHolder. No rows arrive until onStart calls
     * startListening.
     */
    private void showHomeList() {

        // listing the categories stored under "Home"
        homeRecycAdapter = new FirebaseRecyclerAdapter<Category, HomeListHolder>(
                Category.class, R.layout.home_list_row, HomeListHolder.class,
                FirebaseUtils.getPostRef("Home")) {
            @Override
            @SuppressLint("RestrictedApi")
            protected void populateViewHolder(HomeListHolder viewHolder, Category model, int position) {

                Log.e(TAG, "populateViewHolder: " + model.getCatTitle());


                // This check runs before catId is filled from the key below; if the order were
                // reversed, every row would hide the message.
                if (model.getCatId() == null) {
                    homeTextView.setVisibility(View.VISIBLE);
                } else {
                    homeTextView.setVisibility(View.GONE);
                    homeTextView.setVisibility(View.INVISIBLE);
                }
                // A category stored without catId is known by its key, for deleting and opening it.
                if (model.getCatId() == null) {
                    model.setCatId(getRef(position).getKey());
                }


                //To set animation in items
                setFadeAnimation(viewHolder.itemView);

                if (model.getCatTitle() != null) {
                    // to show category title
                    viewHolder.postTitle.setText(model.getCatTitle());
                }
                // to show image
                if (model.getCatImgUrl() != null) {
                    //loading image from firebase storage
                    final StorageReference imageReference = FirebaseStorage.getInstance().getReference(model.getCatImgUrl());
                    // catImgUrl is a Storage path, not a web address; FirebaseImageLoader lets
                    // Glide fetch the bytes through the StorageReference.
                    Glide.with(getContext())
                            .using(new FirebaseImageLoader())
                            .load(imageReference)
                            .into(viewHolder.postImg);
                }

                // Delete buttons follow the visibility of the fifth item (index 4) of the host's
                // navigation menu, so whatever shows that item also enables deletes.
                if (homeActivity.navigationMenu.getItem(4).isVisible()) {
                    viewHolder.postDel.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.postDel.setVisibility(View.INVISIBLE);
                    viewHolder.postDel.setVisibility(View.GONE);
                }

                // Offline taps do nothing, and no dialog or message is shown.
                viewHolder.postDel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isOnline()) {
                            //Alert Dialog
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage("Are You Sure, You wan to delete?");
                            builder.setPositiveButton("yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes Home/<catId>, which relies on catId having been
                                    // filled from the key above so that child() gets a path. The
                                    // toast shows as soon as the removal is requested, without
                                    // waiting for the server.
                                    FirebaseUtils.getPostRef("Home").child(model.getCatId()).removeValue();
                                    showToast("Deleted", Color.GREEN);
                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }
                });

                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The intent is stored on baseActivity rather than in a local, and it
                        // carries the bound Category as the extra homemodel.
                        baseActivity.catIntent = new Intent(getContext(), CategoryActivity.class);
                        baseActivity.catIntent.putExtra("homemodel", model);

                        if (isOnline()) {
                            // to Show admob ads
                            if (baseActivity.admobBoolean != null && baseActivity.admobBoolean) {
                                if (baseActivity.checkTimeLimit(baseActivity.admobIntTime)) {
                                    // In this branch the method starts no activity itself; it only
                                    // calls showInterstitial on the host.
                                    baseActivity.showInterstitial();
                                } else {
                                    startActivity(baseActivity.catIntent);
                                }
                            } else if (baseActivity.facebookBoolean != null && baseActivity.facebookBoolean) {
                                if (baseActivity.checkTimeLimit(baseActivity.facebookIntTime)) {
                                    // The category opens here only when showFacebookInterstitial
                                    // returns true.
                                    if (baseActivity.showFacebookInterstitial()) {
                                        startActivity(baseActivity.catIntent);
                                    }
                                } else {
                                    startActivity(baseActivity.catIntent);
                                }
                            } else {
                                // With neither ad flag on, the category opens directly.
                                startActivity(baseActivity.catIntent);
                            }

                        }

                    }
                });
            }
        };
        homeRecycAdapter.notifyDataSetChanged();
        homeCatRecyc.setAdapter(homeRecycAdapter);
        // Replaces the SlideDownAlphaAnimator set in intializeViews.
        homeCatRecyc.setItemAnimator(new DefaultItemAnimator());
    }

    /**
     * Holds the three views of a home_list_row. The adapter is given HomeListHolder.class and
     * builds holders from item views, so the class is public static.
     */
    public static class HomeListHolder extends RecyclerView.ViewHolder {

        //views of a category row
        TextView postTitle;
        ImageView postImg;
        ImageView postDel;


        public HomeListHolder(@NonNull View itemView) {
            super(itemView);

            postTitle = itemView.findViewById(R.id.home_list_txt);
            postImg = itemView.findViewById(R.id.home_list_img);
            postDel = itemView.findViewById(R.id.home_img_del);


        }
    }

    /**
     * Fades the view from transparent to opaque over 500 ms. It runs on every bind, so recycled
     * rows fade in again as they scroll into view.
     */
    private void setFadeAnimation(View view) {
        AlphaAnimation anim = new AlphaAnimation(0f, 1.0f);
        anim.setDuration(500);
        view.startAnimation(anim);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host must be a HomeActivity, or this cast throws ClassCastException. The cast below
        // stores the same object as a BaseActivity.
        homeActivity = (HomeActivity) context;

        Log.e(TAG, "onAttach: onAttach");
        baseActivity = (BaseActivity) context;
    }


    /**
     * Makes two independent single reads, one under the facebook ads node and one under admob.
     * Each may add its own banner to v, so both banners can appear together, in the order their
     * results arrive. v must be a RelativeLayout.
     */
    private void showBannerAdsInHome(View v) {


        //fetching FB details-----------------------------------------------
        DatabaseReference facebookRef = FirebaseUtils.getAdsRef("facebook");
        facebookRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    String facebookAppId = (String) dataSnapshot.child("facebook_app_id").getValue();
                    String facebookInterstitialId = (String) dataSnapshot.child("interstitial").getValue();
                    String facebookBannerId = (String) dataSnapshot.child("banner").getValue();
                    String facebookIntTiming = (String) dataSnapshot.child("facebook_int_timing").getValue();
                    boolean facebookBoolean = (Boolean) dataSnapshot.child("facebook_boolean").getValue();


                    if (facebookIntTiming != null) {
                        int facebookIntTime = Integer.parseInt(facebookIntTiming);
                        Log.e(TAG, "onDataChange: facebook time in int value " + facebookIntTime);
                    }

                    Log.e(TAG, "onDataChange: Category facebookAppId " + facebookAppId);
                    Log.e(TAG, "onDataChange:Category facebookInterstitialID" + facebookInterstitialId);
                    Log.e(TAG, "onDataChange:Category facebookBannerId " + facebookBannerId);
                    Log.e(TAG, "onDataChange:Category facebookIntTiming " + facebookIntTiming);
                    Log.e(TAG, "onDataChange:Category  facebookBoolean" + facebookBoolean);

                    // A banner is made only when the app id, the banner id and the flag are all
                    // set.
                    if (facebookAppId != null && facebookBannerId != null && facebookBoolean) {
                        // The read completes asynchronously and the fragment may be detached by
                        // then, so no banner is made without a context.
                        if (getContext() != null) {
                            homeFbAdView = new com.facebook.ads.AdView(Objects.requireNonNull(getContext()),
                                    facebookBannerId, AdSize.BANNER_HEIGHT_50);

                            ((RelativeLayout) v).addView(homeFbAdView);
                            // AdSize.BANNER_HEIGHT_50 gives a banner 50 dp tall.
                            homeFbAdView.loadAd();
                        }

                    }


                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

        //fetching ADMOB details-----------------------------------------------
        DatabaseReference admobRef = FirebaseUtils.getAdsRef("admob");
        // Follows the same pattern as the facebook read, using the admob keys and an AdRequest.
        admobRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {

                    String admobAppId = (String) dataSnapshot.child("admob_app_id").getValue();
                    String admobInterstitialId = (String) dataSnapshot.child("interstitial").getValue();
                    String admobBannerId = (String) dataSnapshot.child("banner").getValue();
                    String admobIntTiming = (String) dataSnapshot.child("admob_int_timing").getValue();
                    boolean admobBoolean = (Boolean) dataSnapshot.child("admob_boolean").getValue();


                    Log.e(TAG, "onDataChange: Category admobAppId " + admobAppId);
                    Log.e(TAG, "onDataChange: Category admobInterstitialID " + admobInterstitialId);
                    Log.e(TAG, "onDataChange: Category admobBannerId  " + admobBannerId);
                    Log.e(TAG, "onDataChange:Category admobIntTiming " + admobIntTiming);
                    Log.e(TAG, "onDataChange:Category admobBoolean " + admobBoolean);

                    if (admobIntTiming != null) {
                        int admobIntTime = Integer.parseInt(admobIntTiming);
                        Log.e(TAG, "onDataChange: admobIntTime " + admobIntTime);
                    }

                    if (admobAppId != null && admobBannerId != null && admobBoolean) {
                        if (getContext() != null) {
                            homeAdmobAdView = new AdView(Objects.requireNonNull(getContext()));
                            homeAdmobAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                            homeAdmobAdView.setAdUnitId(admobBannerId);
                            ((RelativeLayout) v).addView(homeAdmobAdView);

                            AdRequest adRequest = new AdRequest.Builder().build();
                            homeAdmobAdView.loadAd(adRequest);
                            Log.w(TAG, "showBannerAds: ------------------------------------------------ complete");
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
    public void onStart() {
        super.onStart();
        // the adapter is only created when the device was online
        if (homeRecycAdapter != null) {
            // Starts the live listener on Home so rows populate; it is paired with stopListening
            // in onStop.
            homeRecycAdapter.startListening();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (homeRecycAdapter != null) {
            // Stops updates while the fragment is not started.
            homeRecycAdapter.stopListening();
        }
    }

    /**
     * Destroys each banner that exists.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (homeAdmobAdView != null) {
            homeAdmobAdView.destroy();
        }
        if (homeFbAdView != null) {
            homeFbAdView.destroy();
        }

    }

    /**
     * This fragment registers itself on no view, so this method is never reached through a view
     * here and does nothing.
     */
    @Override
    public void onClick(View v) {
    }
}
