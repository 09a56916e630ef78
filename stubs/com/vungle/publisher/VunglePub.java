/*
 * Stand-in for the Vungle SDK's VunglePub (not the real SDK). init answers on the main looper: playable when an app
 * id was given, unavailable otherwise. playAd opens an AlertDialog standing for the video; closing it counts as
 * watched to the end, and the ad becomes playable again by itself, as the real SDK reloads.
 */
package com.vungle.publisher;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();

    private Context context;
    private String appId;
    private boolean playable;
    private EventListener[] listeners = new EventListener[0];

    public static VunglePub getInstance() { return INSTANCE; }

    public void init(Context context, String appId) {
        this.context = context;
        this.appId = appId;
        playable = false;
        load();
    }

    public void setEventListeners(EventListener... l) {
        listeners = l != null ? l.clone() : new EventListener[0];
    }

    /**
     * Both are empty here, while the real SDK uses them to follow the activity's pause and resume.
     */
    public void onPause() { }
    public void onResume() { }
    public boolean isAdPlayable() { return playable; }

    /** The stand-in plays the same for any config. */
    public void playAd(AdConfig config) {
        if (!playable) return;
        playable = false;
        final long start = SystemClock.uptimeMillis();
        new AlertDialog.Builder(context)
                .setTitle("Vungle video")
                .setMessage("Stands for a Vungle video ad.")
                .setPositiveButton("Close", null)
                .setOnDismissListener(d -> {
                    int millis = (int) (SystemClock.uptimeMillis() - start);
                    for (EventListener l : listeners) l.onVideoView(true, millis, millis);
                    for (EventListener l : listeners) l.onAdEnd(true);
                    load();
                })
                .show();
        for (EventListener l : listeners) l.onAdStart();
    }

    private void load() {
        final String id = appId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (id != null && id.length() > 0) {
                playable = true;
                for (EventListener l : listeners) l.onAdPlayableChanged(true);
            } else {
                for (EventListener l : listeners) l.onAdUnavailable("no app id");
            }
        });
    }
}
