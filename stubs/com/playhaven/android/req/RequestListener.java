/* Stand-in for the PlayHaven SDK's RequestListener (not the real SDK): a request's answer or failure. */
package com.playhaven.android.req;

import android.content.Context;

import com.playhaven.android.PlayHavenException;

public interface RequestListener {
    void handleResponse(Context context, String response);
    void handleResponse(Context context, PlayHavenException exception);
}
