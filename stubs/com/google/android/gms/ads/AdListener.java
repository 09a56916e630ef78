/* Stand-in for the AdMob SDK's AdListener (not the real SDK): ad events, all empty by default. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLeftApplication() { }
    public void onAdClosed() { }
    public void onAdFailedToLoad(int errorCode) { }
    public void onAdLoaded() { }
    public void onAdOpened() { }
}
