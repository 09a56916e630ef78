/* Stand-in for the PlayHaven SDK's PlayHaven setup (not the real SDK): keeps whether a token was given. */
package com.playhaven.android;

import android.content.Context;

public class PlayHaven {
    private static boolean configured;

    /** Throws for an empty token, which also leaves PlayHaven unconfigured. */
    public static void configure(Context context, String token, String secret) throws PlayHavenException {
        configured = token != null && token.length() > 0;
        if (!configured) throw new PlayHavenException("no token");
    }

    /** The stand-in's own helper: whether the last configure had a token. */
    public static boolean isConfigured() { return configured; }
}
