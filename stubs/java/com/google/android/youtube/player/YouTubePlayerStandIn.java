// Stand-in for the player the YouTube Android Player API hands out: plays nothing, but records
// the video it is asked to play, its style, fullscreen control flags, fullscreen state and
// whether it was released, in public fields for tests.
package com.google.android.youtube.player;

public class YouTubePlayerStandIn implements YouTubePlayer {

    /** The last video id loaded; null before any. */
    public String videoId;
    /** The style set; null until setPlayerStyle. */
    public PlayerStyle style;
    /** The fullscreen control flags added, or-ed together. */
    public int flags;
    public boolean fullscreen;
    /** True from loading a video until release. */
    public boolean playing;
    public boolean released;
    public OnFullscreenListener fullscreenListener;

    @Override
    public void loadVideo(String videoId) {
        this.videoId = videoId;
        playing = true;
    }

    @Override
    public void setPlayerStyle(PlayerStyle style) {
        this.style = style;
    }

    @Override
    public void addFullscreenControlFlag(int flag) {
        flags |= flag;
    }

    @Override
    public void setOnFullscreenListener(OnFullscreenListener listener) {
        fullscreenListener = listener;
    }

    /** The listener hears of the change only when the state actually changes. */
    @Override
    public void setFullscreen(boolean fullscreen) {
        if (this.fullscreen == fullscreen) {
            return;
        }
        this.fullscreen = fullscreen;
        if (fullscreenListener != null) {
            fullscreenListener.onFullscreen(fullscreen);
        }
    }

    @Override
    public void release() {
        playing = false;
        released = true;
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }
}
