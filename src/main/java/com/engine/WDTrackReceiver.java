/*
 * Logs the referrer extra of each received broadcast, then hands the same intent to Google
 * Analytics' CampaignTrackingReceiver so campaign tracking still runs.
 */
package com.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.analytics.CampaignTrackingReceiver;

public class WDTrackReceiver extends BroadcastReceiver {
    private static final String TAG = "WDTrackReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive");
        try {
            String referrer = intent.getStringExtra("referrer");
            if (referrer != null) {
                Log.e(TAG, "referrer:" + referrer);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // Runs even if reading the extra threw, because the catch above swallows the exception.
        CampaignTrackingReceiver receiver = new CampaignTrackingReceiver();
        receiver.onReceive(context, intent);
    }
}
