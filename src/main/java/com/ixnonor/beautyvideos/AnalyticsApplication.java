/*
 * Lazily builds one Google Analytics tracker from the global_tracker XML config and returns that
 * same instance to every caller of getDefaultTracker.
 */
package com.ixnonor.beautyvideos;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class AnalyticsApplication extends Application {
    private Tracker tracker;

    /**
     * Synchronized so that two threads making the first call at once cannot each create a tracker.
     */
    public synchronized Tracker getDefaultTracker() {
        if (tracker == null)
        {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
}
