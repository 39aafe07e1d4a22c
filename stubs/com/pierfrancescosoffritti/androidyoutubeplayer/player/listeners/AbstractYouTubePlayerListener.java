// Stand-in for the YouTube player library's listener (not served here; the player needs YouTube's servers).
package com.pierfrancescosoffritti.androidyoutubeplayer.player.listeners;

public abstract class AbstractYouTubePlayerListener {

    /** Called once the player accepts commands. */
    public void onReady() {
    }
}
