// Stand-in for the YouTube Android Player API's YouTubePlayer interface, with the members the
// player screen calls; YouTubePlayerStandIn implements it.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Loads the video and starts playing it. */
    void loadVideo(String videoId);

    void setPlayerStyle(PlayerStyle style);

    void addFullscreenControlFlag(int flag);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void setFullscreen(boolean fullscreen);

    void release();

    boolean isPlaying();

    enum PlayerStyle {
        DEFAULT
    }

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {
        void onFullscreen(boolean fullscreen);
    }
}
