/*
 * Stand-in for the PlayHaven SDK's OpenRequest (not the real SDK): send answers on the main looper, with an empty
 * JSON response (there is no server) when PlayHaven was configured, else with an exception.
 */
package com.playhaven.android.req;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;

public class OpenRequest {
    private RequestListener handler;

    public void setResponseHandler(RequestListener l) { handler = l; }

    public void send(final Context context) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (handler == null) return;
            if (PlayHaven.isConfigured()) handler.handleResponse(context, "{}");
            else handler.handleResponse(context, new PlayHavenException("PlayHaven not configured"));
        });
    }
}
