package com.engine;

/**
 * A banner ad provider, as AdMgr drives it. GetWeight weighs the random pick among ready banners.
 */
public interface BannerAdObj {
    void Show(boolean bShow);
    void TopAd(boolean bTop, int horLeftMiddleRight);
    boolean IsBannerShowed();
    void OnPause();
    void OnResume();
    void OnDestroy();
    void OnStop();
    void OnStart();
    boolean IsReady();
    /**
     * A ready banner's chance is its weight over the sum of all ready banners' weights.
     */
    int GetWeight();
}
