/* Stand-in for the engine maker's SDK: the full-screen ad callbacks (not the real SDK). */
package com.wedo1;

public interface AdListener {
    void OnAdLoaded(boolean success, String message);

    void OnAdShowed();

    void OnAdDismissed();
}
