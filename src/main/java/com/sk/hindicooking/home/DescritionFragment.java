/*
 * Shows one Post's title, description and image, lets the user share its text, and opens a video
 * player from the thumbnail. It also adds banner ads. onCreateView takes the post from the
 * arguments under desc_post_bundle, builds one storage reference for its image, wires the share
 * button, and starts the ad config reads before filling the views or showing the loading text. The
 * ad reads return asynchronously and may add a Facebook banner, an AdMob banner or both to the
 * same container. onDestroy destroys whichever banners were created.
 */
package com.sk.hindicooking.home;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.facebook.ads.AdSize;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.sk.hindicooking.R;
import com.sk.hindicooking.model.Post;
import com.sk.hindicooking.utils.FirebaseUtils;

import java.util.Objects;

public class DescritionFragment extends Fragment {
    private static final String TAG = "DescritionFragment";
    /**
     * Post passed in by DescriptionActivity; it is read once in onCreateView and used by the click
     * listeners afterwards.
     */
    private Post descFragPost;

    /**
     * Null when the post has no image path; it is only loaded when the path is non-null.
     */
    private StorageReference reference;
    private AdView admobDescAdView;
    private com.facebook.ads.AdView fbDescAdView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_descrition, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey("desc_post_bundle")) {
                descFragPost = (Post) bundle.getSerializable("desc_post_bundle");
            }
        }
        // From here on the code requires a non-null post in the arguments; every later step
        // dereferences descFragPost.
        Log.e(TAG, "onCreateView: descFragPost id  " + descFragPost.getPostId());

        // One storage reference is built from the image path, when there is one, and reused for
        // both image loads below.
        reference = descFragPost.getPostImgUrl() == null ? null : FirebaseStorage.getInstance().getReference(descFragPost.getPostImgUrl());

        final TextView descTitleText = view.findViewById(R.id.desc_title_textView);
        final TextView descDescText = view.findViewById(R.id.desc_desc_textView);
        TextView descLoadingText = view.findViewById(R.id.desc_loading_textView);
        ImageView descShowImg = view.findViewById(R.id.desc_show_img);
        final ImageView descImgVideoThumbnail = view.findViewById(R.id.img_video_thumbnail);
        LinearLayout descShowLinLy = view.findViewById(R.id.desc_show_lin_layout);
        FloatingActionButton floatingActionButton = view.findViewById(R.id.floatingActionButton);
        RelativeLayout adMobDescView = view.findViewById(R.id.adMobDescView);

        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(TAG, "onClick: on floating action click");
                String footer = "Amazing Knowledge";
                String playstoreLink = "https://play.google.com/store/apps/details?id=com.sk.hindicooking";

                // Produces the footer, the store link, the title and the description, separated by
                // blank lines; a null title or description is appended as the text "null" by
                // string concatenation.
                String shareText = footer + " \n\n " + playstoreLink +"\n\n"+descFragPost.getPosTitle() +"\n\n"+ descFragPost.getPostDescription();

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject Here");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);

                // The chooser lets the user pick any app that accepts ACTION_SEND with text/plain.
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_using)));

            }
        });


        // The ad requests start before the content is filled; their replies arrive later and add
        // views to adMobDescView.
        showBannerAdsInDesc(adMobDescView);

        // A null post id keeps the loading text visible and hides the content layout instead of
        // filling it.
        if (descFragPost.getPostId() != null) {
            // Setting GONE after INVISIBLE leaves the loading text out of the layout entirely.
            descLoadingText.setVisibility(View.INVISIBLE);
            descLoadingText.setVisibility(View.GONE);
            descShowLinLy.setVisibility(View.VISIBLE);
            if (descFragPost.getPosTitle() != null) {
                descTitleText.setText(descFragPost.getPosTitle());
            }
            if (descFragPost.getPostDescription() != null) {
                descDescText.setText(descFragPost.getPostDescription());
            }

            if (descFragPost.getPostImgUrl() != null) {
                // The main image and the video thumbnail both load from the same storage
                // reference, so they show the same picture.
                Glide.with(getContext()).using(new FirebaseImageLoader()).load(reference).into(descShowImg);
            }
            if (descFragPost.getPostImgUrl() != null) {
                Glide.with(getContext()).using(new FirebaseImageLoader()).load(reference).into(descImgVideoThumbnail);
                descImgVideoThumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), PlayerActivity.class);
                        // A tap starts PlayerActivity with the videoUrl extra only when the post
                        // has a video URI; otherwise the tap does nothing.
                        if (descFragPost.getVideoUri() != null) {
                            intent.putExtra("videoUrl", descFragPost.getVideoUri());
                            startActivity(intent);
                        }
                    }
                });

            }
        } else {
            descLoadingText.setVisibility(View.VISIBLE);
            descShowLinLy.setVisibility(View.INVISIBLE);
        }


        return view;
    }


    private void showBannerAdsInDesc(final View view) {
        // Reads the Facebook ads configuration once; the result arrives on a callback, not during
        // this call.
        DatabaseReference facebookAdsRef = FirebaseUtils.getAdsRef("facebook");
        facebookAdsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    String facebookAppId = (String) dataSnapshot.child("facebook_app_id").getValue();
                    String facebookInterstitialID = (String) dataSnapshot.child("interstitial").getValue();
                    String facebookBannerId = (String) dataSnapshot.child("banner").getValue();
                    String facebookIntTiming = (String) dataSnapshot.child("facebook_int_timing").getValue();
                    // facebook_boolean must hold a boolean value, because the cast result is
                    // unboxed into a primitive.
                    boolean facebookBoolean = (Boolean) dataSnapshot.child("facebook_boolean").getValue();
                    if (facebookIntTiming != null) {
                        // The timing is parsed only for this log line, so when present it must be
                        // a decimal integer string.
                        Log.e(TAG, "onDataChange: facebook time in int value " + Integer.parseInt(facebookIntTiming));
                    }

                    Log.e(TAG, "onDataChange: Category facebookAppId " + facebookAppId);
                    Log.e(TAG, "onDataChange:Category facebookInterstitialID" + facebookInterstitialID);
                    Log.e(TAG, "onDataChange:Category facebookBannerId " + facebookBannerId);
                    Log.e(TAG, "onDataChange:Category facebookIntTiming " + facebookIntTiming);
                    Log.e(TAG, "onDataChange:Category  facebookBoolean" + facebookBoolean);
                    // A banner needs both the app id and the banner id, plus the enabled flag. A
                    // reply that arrives after the fragment is detached adds no banner.
                    if (facebookAppId != null && facebookBannerId != null) {
                        // Checking getContext() skips the banner when the reply arrives after the
                        // fragment has been detached.
                        if (facebookBoolean && getContext() != null) {

                            //initilize fb ads and show banner
                            fbDescAdView = new com.facebook.ads.AdView(Objects.requireNonNull(getContext()), facebookBannerId, AdSize.BANNER_HEIGHT_50);
                            // Add the ad view to your activity layout
                            RelativeLayout adContainer = (RelativeLayout) view;
                            adContainer.addView(fbDescAdView);
                            fbDescAdView.loadAd();
                        }

                    }
                }
            }

            // A cancelled or failed read is ignored, and no Facebook banner is added.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });


        // The AdMob read runs independently of the Facebook one; either reply can arrive first,
        // and each may add its own banner to the same container.
        DatabaseReference admobAdsRef = FirebaseUtils.getAdsRef("admob");
        admobAdsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    String admobAppId = (String) dataSnapshot.child("admob_app_id").getValue();
                    String admobInterstitialID = (String) dataSnapshot.child("interstitial").getValue();
                    String admobBannerId = (String) dataSnapshot.child("banner").getValue();
                    String admobIntTiming = (String) dataSnapshot.child("admob_int_timing").getValue();
                    // admob_boolean must hold a boolean value for the cast and unboxing to
                    // succeed.
                    boolean admobBoolean = (Boolean) dataSnapshot.child("admob_boolean").getValue();
                    Log.e(TAG, "onDataChange: Category admobAppId " + admobAppId);
                    Log.e(TAG, "onDataChange: Category admobInterstitialID " + admobInterstitialID);
                    Log.e(TAG, "onDataChange: Category admobBannerId  " + admobBannerId);
                    Log.e(TAG, "onDataChange:Category admobIntTiming " + admobIntTiming);
                    Log.e(TAG, "onDataChange:Category admobBoolean " + admobBoolean);
                    if (admobIntTiming != null) {
                        Log.e(TAG, "onDataChange: admobIntTime " + Integer.parseInt(admobIntTiming));
                    }


                    if (admobAppId != null && admobBannerId != null) {
                        // As with the Facebook banner, an enabled flag and an attached fragment
                        // are both needed before an AdView is created.
                        if (admobBoolean && getContext() != null) {

                            //initilize admob ads and show banner
                            admobDescAdView = new AdView(Objects.requireNonNull(getContext()));
                            // Size and ad unit id are set before the view is loaded; the AdRequest
                            // below starts the load.
                            admobDescAdView.setAdSize(com.google.android.gms.ads.AdSize.BANNER);
                            admobDescAdView.setAdUnitId(admobBannerId);
                            RelativeLayout adContainer = (RelativeLayout) view;
                            adContainer.addView(admobDescAdView);
                            AdRequest adRequest = new AdRequest.Builder().build();
                            admobDescAdView.loadAd(adRequest);

                            Log.w(TAG, "showBannerAds: ------------------------------------------------ complete");
                        }

                    }
                }
            }

            // Errors are ignored here as well, and no AdMob banner is shown.
            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each banner field is null when its config read never created a view, so only the created
        // banners are destroyed.
        if (admobDescAdView != null) {
            admobDescAdView.destroy();
        }
        if (fbDescAdView != null) {
            fbDescAdView.destroy();

        }
    }
}
