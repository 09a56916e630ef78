/* Stand-in for the Vungle SDK's EventListener (not the real SDK): video ad events. */
package com.vungle.publisher;

public interface EventListener {
    void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);
    void onAdStart();
    void onAdUnavailable(String reason);
    void onAdEnd(boolean isWatched);
    void onAdPlayableChanged(boolean isPlayable);
}
