// Stand-in for the YouTube Android Player API's YouTubePlayerView: an empty frame whose
// initialize hands the listener a new YouTubePlayerStandIn, on the main thread after initialize
// returns, as the real view does once its service answers; or, while a test has set a failure,
// reports that failure instead.
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    /** The last player handed to a listener; null before the first initialization completes. */
    public YouTubePlayerStandIn player;
    /** Set by a test: the outcome every initialization reports instead of a player; null for none. */
    public static YouTubeInitializationResult failure;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (failure != null) {
                    listener.onInitializationFailure(YouTubePlayerView.this, failure);
                    return;
                }
                YouTubePlayerStandIn newPlayer = new YouTubePlayerStandIn();
                player = newPlayer;
                listener.onInitializationSuccess(YouTubePlayerView.this, newPlayer, false);
            }
        });
    }
}
