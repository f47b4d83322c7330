// Stand-in for the Google Analytics SDK's Tracker: each hit it is sent is logged and kept in
// hits, in the order sent, instead of going to the collection host.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private static final String TAG = "Tracker";

    /** The tracker's XML configuration resource, as passed to newTracker. */
    public final int configRes;

    /** Copies of the hits sent, oldest first. Hits may come from any thread. */
    public final List<Map<String, String>> hits = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    Tracker(int configRes) {
        this.configRes = configRes;
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<String, String>(params);
        hits.add(hit);
        Log.i(TAG, "hit " + hit);
    }
}
