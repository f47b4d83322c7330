// Stand-in for the YouTube Android Player API's YouTubePlayer interface, with the members the
// player screen calls under the names it calls them by; YouTubePlayerStandIn implements it.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** loadVideo: loads the video and starts playing it. */
    void a(String videoId);

    void setPlayerStyle(PlayerStyle style);

    /** addFullscreenControlFlag. */
    void a(int flag);

    void setOnFullscreenListener(OnFullscreenListener listener);

    /** setFullscreen. */
    void a(boolean fullscreen);

    /** release. */
    void a();

    /** isPlaying. */
    boolean b();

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
