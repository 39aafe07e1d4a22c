/*
 * Plays a YouTube video, passing the value of the videoUrl intent extra to loadVideo, and shows a
 * custom ad beside it. onCreate reads the extra, finds the views, starts showCustomAds and then
 * initializes the player, which loads the video once it reports ready. showCustomAds reads the
 * custom ads node once and, when its flag is on, fills the ad text and image and makes both open
 * adsUrl.
 */
package com.sk.hindicooking.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.firebase.ui.storage.images.FirebaseImageLoader;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.YouTubePlayerView;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.sk.hindicooking.R;
import com.sk.hindicooking.utils.FirebaseUtils;

public class PlayerActivity extends AppCompatActivity {
    /**
     * Read in onCreate but used only later, in onReady; it stays null when the extra is absent.
     */
    String videoUrl;
    private static final String TAG = "PlayerActivity";
    private ImageView adsImageView;
    private TextView adsTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        Intent intent = getIntent();
        if (intent != null) {

            if (intent.getStringExtra("videoUrl") != null) {

                videoUrl = intent.getStringExtra("videoUrl");
            }
        }


        final YouTubePlayerView youTubePlayerView = findViewById(R.id.player_view);
        adsTextView = findViewById(R.id.ads_textview);
        adsImageView = findViewById(R.id.ads_imageView);
        showCustomAds();
        // Long-pressing the player shows a toast with the view's string form.
        youTubePlayerView.setOnCreateContextMenuListener((menu, v, menuInfo) -> {
            Toast.makeText(PlayerActivity.this, v + "", Toast.LENGTH_SHORT).show();
        });
        // Lets the player view follow this activity's lifecycle events.
        getLifecycle().addObserver(youTubePlayerView);

        // The lambda receives the player once it is created; loading is deferred to onReady
        // instead of happening here.
        youTubePlayerView.initialize((YouTubePlayer youTubePlayer) -> {
            youTubePlayer.addListener(new AbstractYouTubePlayerListener() {
                @Override
                public void onReady() {
                    // Starts the video at second 0.
                    youTubePlayer.loadVideo(videoUrl, 0);
                }
            });
        }, true);

    }

    /**
     * Makes a single read of FirebaseUtils.getCustomAdsRef(). Nothing on screen changes if the
     * node is absent, the flag is off or null, or the read is cancelled.
     */
    private void showCustomAds() {
        Log.e(TAG, "showCustomAds: started");
        final DatabaseReference customAdsRef = FirebaseUtils.getCustomAdsRef();
        customAdsRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.exists()) {
                    Boolean customAdsBoolean = (Boolean) dataSnapshot.child("custom_ads_boolean").getValue();
                    final String customAdsUrl = (String) dataSnapshot.child("adsUrl").getValue();
                    String customAdsImageUrl = (String) dataSnapshot.child("imgUrl").getValue();
                    Log.e(TAG, "onDataChange: ------------------" + customAdsBoolean + customAdsUrl + customAdsImageUrl);

                    if (customAdsBoolean != null && customAdsBoolean) {
                        // Opens adsUrl with ACTION_VIEW. If no installed app handles the Uri, a
                        // toast says so.
                        if (customAdsUrl != null) {
                            // The raw adsUrl string is shown as the ad text.
                            adsTextView.setText(customAdsUrl);
                            adsTextView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent customAdsIntent = new Intent(Intent.ACTION_VIEW);
                                    customAdsIntent.setData(Uri.parse(customAdsUrl));
                                    try {
                                        startActivity(customAdsIntent);
                                    } catch (ActivityNotFoundException e) {
                                        Toast.makeText(PlayerActivity.this, "No app can open " + customAdsUrl, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        }
                        // The image path is a Storage path, loaded through FirebaseImageLoader
                        // into adsImageView.
                        if (customAdsImageUrl != null) {
                            //loading ad image from firebase storage
                            final StorageReference imageReference = FirebaseStorage.getInstance().getReference(customAdsImageUrl);
                            Log.e(TAG, "onDataChange: ----- image reference is " + imageReference);
                            Glide.with(PlayerActivity.this)
                                    .using(new FirebaseImageLoader())
                                    .load(imageReference)
                                    .into(adsImageView);
                            adsImageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The image can be set without an adsUrl, so its click checks
                                    // again and does nothing when there is no adsUrl.
                                    if (customAdsUrl != null) {
                                        Intent customAdsIntent = new Intent(Intent.ACTION_VIEW);
                                        customAdsIntent.setData(Uri.parse(customAdsUrl));
                                        try {
                                            startActivity(customAdsIntent);
                                        } catch (ActivityNotFoundException e) {
                                            Toast.makeText(PlayerActivity.this, "No app can open " + customAdsUrl, Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });

                        }
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });

    }
}
