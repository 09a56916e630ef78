/*
 * Stand-in for the Chartboost SDK's Chartboost entry point (not the real SDK). Caching answers on the main looper
 * (cached when an app id and signature were given); showing opens an AlertDialog standing for the ad, and a shown
 * ad must be cached again.
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final ChartboostDelegate NONE = new ChartboostDelegate() {};

    private static Activity activity;
    private static boolean started;
    private static ChartboostDelegate delegate = NONE;
    private static final Set<String> interstitials = new HashSet<>();
    private static final Set<String> videos = new HashSet<>();
    private static AlertDialog showing;

    /**
     * Any non-empty id and signature count as started here. The SDK checks them with its server
     * instead.
     */
    public static void startWithAppId(Activity a, String appId, String appSignature) {
        activity = a;
        started = appId != null && appId.length() > 0 && appSignature != null && appSignature.length() > 0;
        interstitials.clear();
        videos.clear();
    }

    public static void setDelegate(ChartboostDelegate d) { delegate = d != null ? d : NONE; }

    /**
     * These lifecycle hooks do nothing in this stub.
     */
    public static void onCreate(Activity a) { }
    public static void onStart(Activity a) { }
    public static void onPause(Activity a) { }
    public static void onResume(Activity a) { }
    public static void onStop(Activity a) { }
    public static void onDestroy(Activity a) { }

    /** Closes a showing ad and returns true; false when none is showing. */
    public static boolean onBackPressed() {
        if (showing == null || !showing.isShowing()) return false;
        showing.dismiss();
        return true;
    }

    public static void cacheInterstitial(final String location) {
        if (!delegate.shouldRequestInterstitial(location)) return;
        // The cache result is decided by the start check alone and posted to the main looper, with
        // no download as in the SDK.
        post(() -> {
            if (started) {
                interstitials.add(location);
                delegate.didCacheInterstitial(location);
            } else {
                delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.INVALID_APP_ID);
            }
        });
    }

    public static void showInterstitial(final String location) {
        // A location can be shown only once per cache, because it is removed from the set before
        // showing.
        if (!interstitials.contains(location) || !delegate.shouldDisplayInterstitial(location)) return;
        interstitials.remove(location);
        show("interstitial", location, () -> {
            delegate.didDismissInterstitial(location);
            delegate.didCloseInterstitial(location);
        });
        delegate.didDisplayInterstitial(location);
    }

    public static void cacheRewardedVideo(final String location) {
        post(() -> {
            if (started) {
                videos.add(location);
                delegate.didCacheRewardedVideo(location);
            } else {
                delegate.didFailToLoadRewardedVideo(location, CBError.CBImpressionError.INVALID_APP_ID);
            }
        });
    }

    public static boolean hasRewardedVideo(String location) { return videos.contains(location); }

    /** Closing the dialog counts as watching to the end; the stand-in has no reward setting, so reward is 0. */
    public static void showRewardedVideo(final String location) {
        if (!videos.contains(location) || !delegate.shouldDisplayRewardedVideo(location)) return;
        videos.remove(location);
        delegate.willDisplayVideo(location);
        show("rewarded video", location, () -> {
            delegate.didCompleteRewardedVideo(location, 0);
            delegate.didDismissRewardedVideo(location);
            delegate.didCloseRewardedVideo(location);
        });
        delegate.didDisplayRewardedVideo(location);
    }

    /**
     * A platform dialog takes the place of the SDK's ad screen, and dismissing it fires the close
     * callbacks.
     */
    private static void show(String kind, String location, Runnable onClose) {
        showing = new AlertDialog.Builder(activity)
                .setTitle("Chartboost " + kind)
                .setMessage("Stands for a Chartboost " + kind + " ad at " + location + ".")
                .setPositiveButton("Close", null)
                .setOnDismissListener(d -> {
                    // The check keeps a newer dialog from being cleared when an older one is
                    // dismissed.
                    if (showing == d) showing = null;
                    onClose.run();
                })
                .create();
        showing.show();
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
