/* Stand-in for AppLovin MAX's MaxAdView (not the real SDK): a plain View drawn in one solid placeholder colour. */
package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends View {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    /** Accepted and ignored: the stand-in has no settings. */
    public void setExtraParameter(String key, String value) { }

    public void setListener(MaxAdViewAdListener l) { listener = l; }

    /** Answers on the main looper: loaded when an ad unit id was given, failed otherwise. */
    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            if (adUnitId != null && adUnitId.length() > 0) listener.onAdLoaded(new MaxAd());
            else listener.onAdLoadFailed(adUnitId, new MaxError(-1, "no ad unit id"));
        });
    }

    /** The stand-in does not refresh: each load is asked for by the caller. */
    public void startAutoRefresh() { }
    /**
     * Empty here; in MAX this stops the view's auto refresh.
     */
    public void stopAutoRefresh() { }

    /** Drops the answers of loads still pending. */
    public void destroy() { listener = null; }

    /** Drawn here, not as background, so a transparent background set by the caller still shows it. */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFF90CAF9); // light blue, apart from the AdMob placeholder
    }
}
