/*
 * Stand-in for the PlayHaven SDK's Placement (not the real SDK): preload answers on the main looper, loaded when
 * PlayHaven was configured with a token and the placement has a name, failed otherwise.
 */
package com.playhaven.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class Placement {
    private final String name;
    private PlacementListener listener;

    public Placement(String name) { this.name = name; }

    public void setListener(PlacementListener l) { listener = l; }

    public void preload(Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (PlayHaven.isConfigured() && name != null && name.length() > 0) listener.contentLoaded(this);
            else listener.contentFailed(this, new PlayHavenException("no content for placement " + name));
        });
    }

    /** Forgets the listener; a later preload needs a new one. */
    public void reset() { listener = null; }
}
