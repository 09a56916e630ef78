/*
 * Adapts the wedo1 Ad library as a full-screen ad source for AdMgr. The constructor starts the
 * library with the listener. Each load callback sets the index once, reports the result to the
 * manager and copies server-supplied intervals and limits into AdMgr fields. Show and dismiss
 * callbacks toggle bShowAd, which stops Show from opening a second ad and is what IsShow returns.
 */
package com.engine;

import android.app.Activity;
import android.util.Log;

import com.wedo1.Ad;
import com.wedo1.AdListener;

public class Wedo1 implements FullAdObj
{
    AdMgr admgr = null;
    int index = -1;
    boolean bShowAd = false;

    private AdListener listener = new AdListener() {

        @Override
        public void OnAdLoaded(boolean success, String message) {
            // Resolved lazily on the first load callback. A numeric "[wedo1]" config value wins,
            // otherwise the manager's counter is used.
            if (index == -1) {
                String buff = admgr.GetCfgString("[wedo1]", context);
                if (buff != null && buff.length() > 0) {
                    index = Integer.parseInt(buff);
                } else {
                    index = admgr.GetFullAdIdCounter();
                }
            }

            // Reported on every load callback, including failed ones where success is false.
            admgr.onFullAdFinish(Wedo1.this, success, index);

            Log.w("wedo1", "ad loaded " + message);
            // 服务器返回的展示间隔
            admgr.primatead_intervalsec = Ad.GetJniAdInterval();

            // 服务器返回的刷新间隔
            admgr.fullad_refreshsec = Ad.GetFullAdResetInterval();

            // 服务器返回的展示间隔
            admgr.fullad_intervalsec = Ad.GetFullAdInterval();

            // 服务器返回的广告每日展示次数限制值
            admgr.videotimes_daylimit = Ad.GetVideoTimesLimit();
        }

        @Override
        public void OnAdShowed() {
            bShowAd = true;

            Log.w("wedo1", "ad showed");

            // Counts each showing in the manager.
            admgr.fullAdShowTimes++;
        }

        @Override
        public void OnAdDismissed() {
            bShowAd = false;

            Log.w("wedo1", "ad dismissed");
        }
    };

    /**
     * Assigned in the constructor before Ad.Start, so the listener callbacks can read it.
     */
    Activity context;

    public Wedo1(AdMgr amgr, Activity act) {
        admgr = amgr;
        context = act;

        Ad.Start(context, listener, null, true);
    }

    @Override
    public void OnStart() {
    }

    @Override
    public void OnPause() {
    }

    @Override
    public void OnResume() {
    }

    @Override
    public void OnStop() {
    }

    @Override
    public void OnDestroy() {
    }

    @Override
    public void OnBackPress() {
    }

    @Override
    public void OnHome() {
        Ad.ResetAd(context);
    }

    @Override
    public void Show(boolean isShow) {
        if (isShow) {
            // Needs a ready ad and none already showing. Show(false) does nothing.
            if (Ad.IsAdReady() && ! bShowAd) {
                Ad.ShowAd(context);
            }
        }
    }

    @Override
    public void LoadAd() {
        Ad.LoadAd(context);
    }

    @Override
    public boolean IsShow() {
        return bShowAd;
    }
}
