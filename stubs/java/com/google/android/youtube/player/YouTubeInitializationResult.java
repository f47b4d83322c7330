// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: the outcome passed
// to a failed initialization. The stand-in view always succeeds.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS
}
