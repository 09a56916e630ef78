/* Stand-in for the AdMob SDK's AdView (not the real SDK): a plain View in one solid placeholder colour. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    /** Error code this stand-in reports when no ad unit id was given. */
    private static final int ERROR_NO_UNIT_ID = 1;

    private AdSize adSize;
    private String adUnitId;
    private AdListener listener = new AdListener() {};

    public AdView(Context context) { super(context); }

    public void setAdSize(AdSize size) {
        adSize = size;
        requestLayout();
    }

    public void setAdUnitId(String id) { adUnitId = id; }

    public void setAdListener(AdListener l) { listener = l != null ? l : new AdListener() {}; }

    /** Answers on the main looper: loaded when an ad unit id was given, failed otherwise. */
    public void loadAd(AdRequest request) {
        // An unset or empty id gives onAdFailedToLoad here, while the real AdView throws
        // IllegalStateException.
        final boolean ok = adUnitId != null && adUnitId.length() > 0;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (ok) listener.onAdLoaded();
            else listener.onAdFailedToLoad(ERROR_NO_UNIT_ID);
        });
    }

    /** Drops the answers of loads still pending. */
    public void destroy() { listener = new AdListener() {}; }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (adSize == null) {
            super.onMeasure(widthSpec, heightSpec);
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize(Math.round(adSize.getWidth() * density), widthSpec),
                resolveSize(Math.round(adSize.getHeight() * density), heightSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
    }
}
