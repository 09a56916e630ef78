/* Stand-in for the engine maker's SDK: its own full-screen ad (not the real SDK). The ad is a plain
   dialog; loading needs no key and answers on the main looper. */
package com.wedo1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Ad {
    static Activity activity;
    static AdListener listener;
    private static boolean ready = false;
    private static AlertDialog showing;

    public static void Start(Activity act, AdListener l, String appKey, boolean flag) {
        activity = act;
        listener = l;
        Wedo1SDK.init = true;
        LoadAd(act);
    }

    public static void LoadAd(Activity act) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener != null) {
                listener.OnAdLoaded(true, "loaded the maker's own ad (stand-in, no key needed)");
            }
        });
    }

    public static boolean IsAdReady() {
        return ready;
    }

    public static void ShowAd(Activity act) {
        if (!ready) {
            return;
        }
        ready = false;
        showing = new AlertDialog.Builder(act)
                .setTitle("Ad")
                .setMessage("Stands for the maker's full-screen ad (stand-in).")
                .setPositiveButton("Close", (d, which) -> d.dismiss())
                .create();
        showing.setOnDismissListener(d -> {
            showing = null;
            if (listener != null) {
                listener.OnAdDismissed();
            }
        });
        showing.show();
        if (listener != null) {
            listener.OnAdShowed();
        }
    }

    public static void ResetAd(Context context) {
        ready = false;
        if (showing != null) {
            showing.dismiss();
        }
        LoadAd(activity);
    }

    public static int GetJniAdInterval() {
        return Wedo1SDK.CfgInt("jni_ad_interval");
    }

    public static int GetFullAdResetInterval() {
        return Wedo1SDK.CfgInt("fullad_reset_interval");
    }

    public static int GetFullAdInterval() {
        return Wedo1SDK.CfgInt("fullad_interval");
    }

    public static int GetVideoTimesLimit() {
        return Wedo1SDK.CfgInt("video_times_limit");
    }
}
