/*
 * Shows the posts stored under one home category as a list backed by the realtime database, and
 * lets one account with a fixed admin email create and delete posts. onCreate reads the Category
 * passed in the intent and builds a FirebaseRecyclerAdapter over Home/<catId>/Category. It then
 * starts loading banner ads. onStart and onStop switch the adapter's database listener on and off.
 * Tapping a row opens DescriptionActivity, possibly after an interstitial ad, and the on/off flags
 * and timings for those ads come from the config nodes that showBannerAdsInCat reads into shared
 * BaseActivity fields.
 */
package com.sk.hindicooking.home;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.mikepenz.itemanimators.SlideRightAlphaAnimator;
import com.sk.hindicooking.R;
import com.sk.hindicooking.base.BaseActivity;
import com.sk.hindicooking.model.Category;
import com.sk.hindicooking.model.Post;
import com.sk.hindicooking.utils.FirebaseUtils;

import java.util.Objects;

public class CategoryActivity extends BaseActivity implements View.OnClickListener {


    private static final String TAG = "CategoryActivity";
    /**
     * Built once by showList from onCreate; onStart and onStop call it directly, so it has to
     * exist before onStart runs.
     */
    private FirebaseRecyclerAdapter<Post, ListHolder> mRecyclerAdapter;
    /**
     * Category from the launching intent; its id selects the database path used by the list and by
     * deletes, and it is handed on to DescriptionActivity and the create fragment.
     */
    Category homeCatBundle;
    /**
     * Shown while a post without a title is bound and hidden when a titled one is bound, so the
     * row bound last decides its state.
     */
    TextView categoryTextView;
    /**
     * Banner views are created only when the matching config enables them, and are kept so
     * onDestroy can release them.
     */
    private AdView catAdmobAdView;
    private com.facebook.ads.AdView catFbAdView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        initializeViews();

    }

    /**
     * Reads the category first because both the toolbar title and showList depend on
     * homeCatBundle; only after that is the adapter built, attached and the ad loading started.
     */
    private void initializeViews() {
        Bundle b = getIntent().getExtras();
        if (b != null) {
            homeCatBundle = (Category) b.getSerializable("homemodel");
            setToolbar(homeCatBundle.getCatTitle());
            Log.w(TAG, "initializeViews: ------------------------------------" + homeCatBundle.getCatTitle());

        }
        Button btnCatCreate = findViewById(R.id.category_create_btn);
        RecyclerView recyclerView = findViewById(R.id.category_recyc);
        categoryTextView = findViewById(R.id.category_textView);
        RelativeLayout adContainer = findViewById(R.id.adMobCatView);
        // create new category button
        if (mFirebaseUser != null && Objects.requireNonNull(mFirebaseUser.getEmail()).equals("admin@mail.example")) {
            // Only a signed-in user whose email equals the admin email sees the create button;
            // everyone else, including signed-out users, gets GONE, so it takes no layout space.
            btnCatCreate.setVisibility(View.VISIBLE);
        } else {
            btnCatCreate.setVisibility(View.INVISIBLE);
            btnCatCreate.setVisibility(View.GONE);
        }
        // The listener is attached even when the button is hidden; a GONE view receives no taps.
        btnCatCreate.setOnClickListener(this);


        //// Showing List Of Posts inside category
        LinearLayoutManager manager = new LinearLayoutManager(this);
        // Reverse layout combined with stack-from-end puts the adapter's last item at the top of
        // the screen, so children that come later from the database are listed first.
        manager.setReverseLayout(true);
        manager.setStackFromEnd(true);
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new SlideRightAlphaAnimator());

        // showList has to run before setAdapter, which would otherwise receive a null adapter.
        showList();
        mRecyclerAdapter.notifyDataSetChanged();
        recyclerView.setAdapter(mRecyclerAdapter);
        // adContainer is the RelativeLayout that showBannerAdsInCat adds its banners to.
        showBannerAdsInCat(adContainer);
    }

    /**
     * Binds each child of Home/<catId>/Category to a category_list_row through ListHolder; the
     * adapter does not read anything until startListening is called in onStart.
     */
    private void showList() {
        mRecyclerAdapter = new FirebaseRecyclerAdapter<Post, ListHolder>(Post.class, R.layout.category_list_row, ListHolder.class, FirebaseUtils.getPostRef("Home").child(homeCatBundle.getCatId()).child("Category")) {

            @Override
            protected void populateViewHolder(ListHolder viewHolder, final Post post, int i) {
                Log.e(TAG, "populateViewHolder: cahecking data" + post.getPostId());
                if (post.getPosTitle() == null) {
                    categoryTextView.setVisibility(View.VISIBLE);
                } else {
                    categoryTextView.setVisibility(View.GONE);
                    categoryTextView.setVisibility(View.INVISIBLE);
                }
                if (post.getPosTitle() != null) {
                    viewHolder.postTitle.setText(post.getPosTitle());
                }
                // The image field holds a storage path rather than a URL: it is turned into a
                // StorageReference that Glide loads through FirebaseImageLoader.
                if (post.getPostImgUrl() != null) {
                    StorageReference mRef = FirebaseStorage.getInstance().getReference(post.getPostImgUrl());
                    Glide.with(getApplicationContext()).using(new FirebaseImageLoader()).load(mRef).into(viewHolder.postImg);
                }
                // Same admin email check as the create button; for all other users the delete icon
                // is hidden and gets no click listener.
                if (mFirebaseUser != null && Objects.requireNonNull(mFirebaseUser.getEmail()).equals("admin@mail.example")) {
                    viewHolder.postDel.setVisibility(View.VISIBLE);
                    // Deleting requires confirmation through a yes/no dialog; No only closes the
                    // dialog.
                    viewHolder.postDel.setOnClickListener(v -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CategoryActivity.this);
                        builder.setMessage("Are You Sure, You wan to delete?");
                        builder.setPositiveButton("yes", (dialog, which) -> {
                            // The progress dialog stays up until either the success or the failure
                            // listener below dismisses it.
                            showProgressDialog();
                            // The stored image is deleted first. The database entry is removed
                            // only after that succeeds, so a failed delete leaves the row in
                            // place. A post with no image path has no image to delete.
                            (post.getPostImgUrl() == null ? Tasks.<Void>forResult(null) : FirebaseStorage.getInstance().getReference(post.getPostImgUrl()).delete()).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Log.d(TAG, "onSuccess: deleted file");
                                    // Removing the entry lets the adapter's database listener drop
                                    // the row from the list.
                                    FirebaseUtils.getPostRef("Home").child(homeCatBundle.getCatId()).child("Category").child(post.getPostId()).removeValue();
                                    dismissProgressDialog();
                                    showToast("Deleted", Color.GREEN);
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Log.d(TAG, "onFailure: did not delete file");
                                    dismissProgressDialog();
                                }
                            });

                        });
                        builder.setNegativeButton("No", (dialog, which) -> dialog.dismiss());
                        builder.show();
                    });
                } else {
                    viewHolder.postDel.setVisibility(View.INVISIBLE);
                    viewHolder.postDel.setVisibility(View.GONE);
                }


                // Taps do nothing while offline. AdMob is checked before Facebook, so it wins when
                // both are enabled; a null flag, as before the config has loaded, counts as off
                // and the post opens directly.
                viewHolder.itemView.setOnClickListener(v -> {
                    if (isOnline()) {
                        catIntent = new Intent(CategoryActivity.this, DescriptionActivity.class);
                        catIntent.putExtra("post_bundle", post);
                        catIntent.putExtra("Category", homeCatBundle);
                        // When the AdMob time check passes, the intent is only stored in catIntent
                        // and showInterstitial is called; this branch does not call startActivity
                        // itself.
                        if ((admobBoolean != null) && (admobBoolean)) {
                            if (checkTimeLimit(admobIntTime)) {
                                showInterstitial();
                            } else {
                                startActivity(catIntent);
                            }
                        } else if ((facebookBoolean != null) && (facebookBoolean)) {
                            if (checkTimeLimit(facebookIntTime)) {
                                // With Facebook, the activity is started here only when
                                // showFacebookInterstitial returns true.
                                if (showFacebookInterstitial()) {
                                    startActivity(catIntent);
                                }
                            } else {
                                startActivity(catIntent);
                            }
                        } else {
                            startActivity(catIntent);
                        }
                    }
                });
            }
        };
    }

    /**
     * Holds the title, image and delete views of one category_list_row; it is passed to the
     * adapter as ListHolder.class, so the adapter creates instances itself from each inflated row.
     */
    public static class ListHolder extends RecyclerView.ViewHolder {
        TextView postTitle;
        ImageView postImg, postDel;

        public ListHolder(@NonNull View itemView) {
            super(itemView);
            postTitle = itemView.findViewById(R.id.adm_list_txt);
            postImg = itemView.findViewById(R.id.adm_list_img);
            postDel = itemView.findViewById(R.id.adm_list_del);
        }
    }


    @Override
    public void onClick(View v) {
        // Online only: adds SendDescFragment into cat_sub_rel_layout with the current category
        // under the key "cat bundle"; addToBackStack lets Back remove it again.
        switch (v.getId()) {
            case R.id.category_create_btn:
                if (isOnline()) {
                    FragmentManager manager = getSupportFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    Bundle b = new Bundle();
                    b.putSerializable("cat bundle", homeCatBundle);
                    SendDescFragment sendDescFragment = new SendDescFragment();
                    sendDescFragment.setArguments(b);
                    transaction.add(R.id.cat_sub_rel_layout, sendDescFragment).addToBackStack(null).commit();
                }
                break;

        }
    }


    /**
     * Reads the facebook and admob config nodes once each, with independent callbacks. Each
     * callback fills the shared ad fields and, if its network is enabled and its app and banner
     * ids are present, adds its own banner to view. When both are enabled, both banners go into
     * the same container. view must be a RelativeLayout because of the cast.
     */
    public void showBannerAdsInCat(View view) {
        FirebaseUtils.getAdsRef("facebook").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    facebookAppId = (String) dataSnapshot.child("facebook_app_id").getValue();
                    facebookInterstitialID = (String) dataSnapshot.child("interstitial").getValue();
                    facebookBannerId = (String) dataSnapshot.child("banner").getValue();
                    facebookIntTiming = (String) dataSnapshot.child("facebook_int_timing").getValue();
                    // facebook_boolean also controls the interstitial branch in the row click
                    // handler.
                    facebookBoolean = (boolean) dataSnapshot.child("facebook_boolean").getValue();
                    if (facebookIntTiming != null) {
                        // The timing is stored as a string, for example "3" becomes 3, and that
                        // value is what the click handler passes to checkTimeLimit.
                        facebookIntTime = Integer.parseInt(facebookIntTiming);
                        Log.e(TAG, "onDataChange: facebook time in int value " + facebookIntTime);
                    }
                    Log.e(TAG, "onDataChange: Category facebookAppId " + facebookAppId);
                    Log.e(TAG, "onDataChange:Category facebookInterstitialID" + facebookInterstitialID);
                    Log.e(TAG, "onDataChange:Category facebookBannerId " + facebookBannerId);
                    Log.e(TAG, "onDataChange:Category facebookIntTiming " + facebookIntTiming);
                    Log.e(TAG, "onDataChange:Category  facebookBoolean" + facebookBoolean);
                    if (facebookAppId != null && facebookBannerId != null && facebookBoolean) {
                        catFbAdView = new com.facebook.ads.AdView(CategoryActivity.this, facebookBannerId, com.facebook.ads.AdSize.BANNER_HEIGHT_50);
                        RelativeLayout relativeLayout = (RelativeLayout) view;
                        relativeLayout.addView(catFbAdView);
                        catFbAdView.loadAd();
                    }
                }
            }

            // Read errors are ignored, so the ad fields keep their earlier values.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
        FirebaseUtils.getAdsRef("admob").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    admobAppId = (String) dataSnapshot.child("admob_app_id").getValue();
                    admobInterstitialID = (String) dataSnapshot.child("interstitial").getValue();
                    admobBannerId = (String) dataSnapshot.child("banner").getValue();
                    admobIntTiming = (String) dataSnapshot.child("admob_int_timing").getValue();
                    // admobBoolean is also checked ahead of facebookBoolean in the row click
                    // handler.
                    admobBoolean = (boolean) dataSnapshot.child("admob_boolean").getValue();
                    Log.e(TAG, "onDataChange: Category admobAppId " + admobAppId);
                    Log.e(TAG, "onDataChange: Category admobInterstitialID " + admobInterstitialID);
                    Log.e(TAG, "onDataChange: Category admobBannerId  " + admobBannerId);
                    Log.e(TAG, "onDataChange:Category admobIntTiming " + admobIntTiming);
                    Log.e(TAG, "onDataChange:Category admobBoolean " + admobBoolean);
                    if (admobIntTiming != null) {
                        admobIntTime = Integer.parseInt(admobIntTiming);
                        Log.e(TAG, "onDataChange: admobIntTime " + admobIntTime);
                    }
                    if (admobAppId != null && admobBannerId != null && admobBoolean) {
                        // The AdView is built in code, so its size and unit id are set before it
                        // is added and loadAd is called.
                        catAdmobAdView = new AdView(CategoryActivity.this);
                        catAdmobAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                        catAdmobAdView.setAdUnitId(admobBannerId);
                        RelativeLayout relativeLayout = (RelativeLayout) view;
                        relativeLayout.addView(catAdmobAdView);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        catAdmobAdView.loadAd(adRequest);
                        Log.w(TAG, "showBannerAds: ------------------------------------------------ complete");
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Starts receiving database updates for the list; the matching stopListening in onStop
        // halts them while the activity is not visible.
        mRecyclerAdapter.startListening();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mRecyclerAdapter.stopListening();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Either banner may be null if its network was off or its config never arrived.
        if (catAdmobAdView != null) {
            catAdmobAdView.destroy();
        }
        if (catFbAdView != null) {
            catFbAdView.destroy();
        }
    }
}
