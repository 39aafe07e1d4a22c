// Stand-in for the YouTube player library's view (not served here; playing needs YouTube's servers): a text view
// that names the video the player was asked to play, and a lifecycle observer with nothing to release.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;
import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.YouTubePlayerInitListener;

public class YouTubePlayerView extends TextView implements LifecycleObserver {

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Hands the listener the player, then tells the player's listeners that it is ready, on the main Looper. */
    public void initialize(YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        YouTubePlayer player = new YouTubePlayer(this);
        new Handler(Looper.getMainLooper()).post(() -> {
            initListener.onInitSuccess(player);
            for (AbstractYouTubePlayerListener listener : player.listeners) {
                listener.onReady();
            }
        });
    }

    void showVideo(String videoId) {
        setText("Video: " + videoId);
    }
}
