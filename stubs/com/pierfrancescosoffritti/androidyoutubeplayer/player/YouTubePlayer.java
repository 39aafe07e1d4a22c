// Stand-in for the YouTube player library's player (not served here; playing needs YouTube's servers): it plays
// nothing and shows in its view which video it was asked to play.
package com.pierfrancescosoffritti.androidyoutubeplayer.player;

import com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners.AbstractYouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {

    private final YouTubePlayerView view;
    final List<AbstractYouTubePlayerListener> listeners = new ArrayList<>();

    YouTubePlayer(YouTubePlayerView view) {
        this.view = view;
    }

    public void addListener(AbstractYouTubePlayerListener listener) {
        listeners.add(listener);
    }

    public void loadVideo(String videoId, float startSeconds) {
        view.showVideo(videoId);
    }
}
