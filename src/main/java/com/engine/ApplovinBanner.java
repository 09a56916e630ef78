/*
 * Manages a single MAX banner view placed over a host layout taken from the AdMgr. The constructor
 * reads an optional config value and starts the first load. LoadAd creates and attaches the view
 * once, then requests ads, and Show switches visibility and auto-refresh. Hiding the banner
 * requests the next ad right away. A failed load is retried through a Handler message ten seconds
 * later. The mShow flag is shared by Show and the load listener, and while it is false a freshly
 * loaded ad is kept gone.
 */
package com.engine;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdkUtils;

public class ApplovinBanner implements BannerAdObj {
    AdMgr admgr = null;
    Activity context = null;
    ViewGroup layout = null;
    View mGLView = null;
    boolean showBarAd = false;
    /**
     * Counts how many times Show(true) actually switched the banner from hidden to visible.
     */
    int showTimes = 0;

    /**
     * Selects MATCH_PARENT width instead of WRAP_CONTENT when LoadAd and TopAd build layout
     * params.
     */
    boolean fullBanner = false;
    /**
     * Requested visibility: Show compares against it to skip repeated calls, and onAdLoaded reads
     * it to decide whether a new ad stays hidden.
     */
    boolean mShow = false;

    String mTestDevice = null;
    /**
     * Defaults to 50 and is replaced by the integer from the applovin_banner config entry when
     * that entry is non-empty.
     */
    int randomSeed = 50;
    String m_logTag = "wedo1_Applovin_Banner";
    protected MaxAdView view;

    /**
     * True from a loadAd request until its loaded or failed callback; LoadAd issues no second
     * request while it is set.
     */
    protected boolean isLoading = false;
    /**
     * Cleared at the start of every LoadAd and set only in onAdLoaded, so IsReady reflects the
     * latest request.
     */
    protected boolean isReady = false;

    /**
     * Chooses FrameLayout gravity or RelativeLayout rules for placement; the params built must
     * match the real type of admgr.layout.
     */
    boolean m_isFrameLayout;

    /**
     * The lookup and parse sit in a try block, so a non-numeric entry such as "abc" leaves
     * randomSeed at 50. mKey is assigned before LoadAd because the view is created with it.
     */
    public ApplovinBanner(String key, AdMgr _admgr, Activity _context, boolean _isFrameLayout) {
        m_isFrameLayout = _isFrameLayout;

        admgr = _admgr;
        try {
            String seed = admgr.GetCfgString("applovin_banner");
            if (seed != null && seed.length() > 0) {
                randomSeed = Integer.parseInt(seed);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        mKey = key;

        LoadAd();
    }


    @Override
    public void Show(boolean bShow) {
        // Calls with the current value return at once, so hiding twice does not start two loads.
        if (mShow == bShow)
            return;

        if (bShow) {
            // With no view, mShow stays unchanged, so a later Show(true) tries again.
            if (view == null) return;

            showBarAd = true;
            view.setVisibility(View.VISIBLE);
            view.setEnabled(true);
            view.setClickable(true);
            view.bringToFront();

            // Auto-refresh is restarted here because the hide branch stops it.
            view.startAutoRefresh();
            ++showTimes;
        } else {

            if (view != null) {
                view.setVisibility(View.GONE);
                view.setEnabled(false);
                view.setClickable(false);

                view.setExtraParameter("allow_pause_auto_refresh_immediately", "true");
                view.stopAutoRefresh();
            }
            // The GL view is brought forward again so the hidden banner no longer sits above it.
            if (mGLView != null) {
                mGLView.bringToFront();
            }
            //LOAD next Ad
            Log.e(m_logTag, "load next ad");
            // A hidden banner asks for its replacement at once; if a request is still pending, the
            // isLoading guard in LoadAd makes this do nothing.
            LoadAd();
        }
        mShow = bShow;
    }

    String mKey;

    /**
     * Context, layout and GL view are re-read from the AdMgr on every call, but the view is built
     * only on the first call.
     */
    public void LoadAd() {
        this.context = admgr.context;
        this.layout = admgr.layout;
        this.mGLView = admgr.mGLView;
        isReady = false;

        if (view == null) {
            view = new MaxAdView(mKey, this.context);
            // fully transparent white
            view.setBackgroundColor(0x00FFFFFF);
            view.setExtraParameter("adaptive_banner", "true");
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (m_isFrameLayout ? fullBanner : fullBanner)
                width = ViewGroup.LayoutParams.MATCH_PARENT;

            // The adaptive height is in dp and is converted to pixels for the params, e.g. 50 dp
            // at density 2.0 gives 100 px.
            int height = MaxAdFormat.BANNER.getAdaptiveSize(this.context).getHeight();
            int pixHeight = AppLovinSdkUtils.dpToPx( this.context, height );

            // The banner starts anchored bottom-centre; TopAd can move it later.
            if (m_isFrameLayout) {
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, pixHeight);
                param.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                layout.addView(view, param);
            } else {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, pixHeight);
                param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                layout.addView(view, param);
            }

            view.setListener(new MaxAdViewAdListener() {
                @Override
                public void onAdLoaded(MaxAd ad) {
                    Log.e(m_logTag, "onAdLoaded:" + ad.getDspName());
                    isLoading = false;
                    isReady = true;
                    // When mShow is already true, Show(true) returns early because the value is
                    // unchanged. Otherwise the new ad is hidden until Show(true) is called.
                    if (mShow) {
                        Show(true);
                    } else {
                        if (view != null) {
                            view.setVisibility(View.GONE);
                            view.setEnabled(false);
                            view.setClickable(false);
                        }
                    }
                }

                @Override
                public void onAdLoadFailed(String adUnitId, MaxError error) {
                    isLoading = false;
                    Log.e(m_logTag, "delay 10s to request onAdFailedToLoad :" + error);

                    // Message 1 makes the handler call LoadAd again; isLoading was just cleared,
                    // so that call sends a new request.
                    handler.sendEmptyMessageDelayed(1,1000*10);
                }

                @Override
                public void onAdClicked(MaxAd ad) {
                }

                @Override
                public void onAdDisplayed(MaxAd ad) {
                    Log.e(m_logTag, "onAdDisplayed:" + ad.getDspName());
                }

                @Override
                public void onAdHidden(MaxAd ad) {
                    Log.e(m_logTag, "onAdHidden:" + ad.getDspName());
                }

                @Override
                public void onAdDisplayFailed(MaxAd ad, MaxError e) {

                }

                @Override
                public void onAdCollapsed(MaxAd ad) {
                }

                @Override
                public void onAdExpanded(MaxAd ad) {
                }
            });
        }

        // Only one request is in flight at a time. A call made during loading only refreshes the
        // fields and clears isReady.
        if (view != null && !isLoading) {
            //Loading request
            isLoading = true;
            view.loadAd();
            Log.e(m_logTag, "loading ad");

            // A view that has not been shown stays gone while it loads.
            if (view != null && !mShow) {
                view.setVisibility(View.GONE);
                view.setEnabled(false);
                view.setClickable(false);
            }
        }

    }

    /**
     * Rebuilds params for the existing view. bTop picks top or bottom, and horLeftMiddleRight
     * values -1, 0 and 1 pick left, centre and right. Any other value adds no horizontal rule.
     * Nothing happens before the view exists.
     */
    @Override
    public void TopAd(boolean bTop, int horLeftMiddleRight) {
        if (view != null) {
            int width = ViewGroup.LayoutParams.WRAP_CONTENT;
            if (m_isFrameLayout ? fullBanner : fullBanner)
                width = ViewGroup.LayoutParams.MATCH_PARENT;

            int height = MaxAdFormat.BANNER.getAdaptiveSize(this.context).getHeight();
            int pixHeight = AppLovinSdkUtils.dpToPx( this.context, height );

            if (m_isFrameLayout) {
                FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(width, pixHeight);
                if (bTop) param.gravity = Gravity.TOP;
                else param.gravity = Gravity.BOTTOM;

                if (horLeftMiddleRight == -1) param.gravity |= Gravity.LEFT;
                else if (horLeftMiddleRight == 0) param.gravity |= Gravity.CENTER_HORIZONTAL;
                else if (horLeftMiddleRight == 1) param.gravity |= Gravity.RIGHT;

                view.setLayoutParams(param);
            } else {
                RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, pixHeight);
                if (bTop) param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                else param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

                if (horLeftMiddleRight == -1) param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                else if (horLeftMiddleRight == 0) param.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
                else if (horLeftMiddleRight == 1) param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                view.setLayoutParams(param);
            }

            view.requestLayout();
        }
    }

    /**
     * The no-argument Handler constructor binds it to the Looper of the thread that constructs
     * this object.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1)
            {
                // Exceptions from a retried load are swallowed, so they cannot escape
                // handleMessage.
                try{
                    LoadAd();
                }
                catch(Exception e){}
            }
            super.handleMessage(msg);
        }
    };
    @Override
    public boolean IsBannerShowed() {
        return mShow;
    }

    @Override
    public void OnPause() {
    }

    @Override
    public void OnResume() {
    }

    @Override
    public void OnDestroy() {
        // Pending retries are removed before the view is destroyed, so a delayed LoadAd cannot
        // reach the destroyed view.
        handler.removeMessages(1);
        if (view != null) view.destroy();
    }

    @Override
    public void OnStop() {
    }

    @Override
    public void OnStart() {
    }

    @Override
    public boolean IsReady() {
        return isReady;
    }

    @Override
    public int GetWeight() {
        return 100;
    }
}
