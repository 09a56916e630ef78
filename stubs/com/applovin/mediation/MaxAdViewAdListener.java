/* Stand-in for AppLovin MAX's MaxAdViewAdListener (not the real SDK): banner view events. */
package com.applovin.mediation;

public interface MaxAdViewAdListener {
    void onAdLoaded(MaxAd ad);
    void onAdLoadFailed(String adUnitId, MaxError error);
    void onAdClicked(MaxAd ad);
    void onAdDisplayed(MaxAd ad);
    void onAdHidden(MaxAd ad);
    void onAdDisplayFailed(MaxAd ad, MaxError error);
    void onAdCollapsed(MaxAd ad);
    void onAdExpanded(MaxAd ad);
}
