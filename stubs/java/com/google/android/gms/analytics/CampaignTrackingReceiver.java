// Stand-in for the Google Analytics SDK's CampaignTrackingReceiver: logs the install referrer it
// receives and remembers the last one in lastReferrer.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {

    private static final String TAG = "CampaignTracking";

    /** The "referrer" extra of the last intent received; null before any. */
    public static volatile String lastReferrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        lastReferrer = referrer;
        Log.i(TAG, "referrer " + referrer);
    }
}
