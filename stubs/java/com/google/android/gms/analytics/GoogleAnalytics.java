// Stand-in for the Google Analytics SDK's GoogleAnalytics entry point: one instance per process,
// handing out Trackers that log and keep the hits they are sent (no collection host here).
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    /** The context is not needed: nothing is read from or sent through it. */
    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * configRes is the tracker's XML configuration; the stand-in sends nowhere, so it is only
     * kept on the tracker.
     */
    public Tracker newTracker(int configRes) {
        return new Tracker(configRes);
    }
}
