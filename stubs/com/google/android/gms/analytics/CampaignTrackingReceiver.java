/* Stand-in for Google Analytics' CampaignTrackingReceiver (not the real SDK): logs the referrer it is handed. */
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent == null ? null : intent.getStringExtra("referrer");
        // Only logs; the real receiver hands the referrer to Analytics.
        Log.d("CampaignTracking", "referrer: " + referrer);
    }
}
