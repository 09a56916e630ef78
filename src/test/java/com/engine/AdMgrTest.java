/*
 * Drives the ad manager through Main as the engine would. Ads are read as dialogs on screen, and
 * their order, intervals and reloads are read on Robolectric's paused main looper. relaunch
 * rewrites the online parameters and starts a fresh Main, so settings such as intervals and the
 * day limit take effect. Several tests advance the clock with idleFor to cross an interval exactly
 * at its edge.
 */
package com.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.torralin.DeathShooter.Main;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/** Ads through the kernel: banners, full-screen, rewarded video, self ad, lifecycle. */
public class AdMgrTest extends GameTest {
    /**
     * Online parameters that give each full-screen provider its index, so the show order is
     * ChartBoost, then the self ad, then Playheaven.
     */
    static final String[] ORDER = {"[chartboost]=0", "[wedo1]=1", "[playhaven]=2"};

    /** Restarts the game with these online parameters. */
    void relaunch(String... lines) throws IOException {
        // The file is written before the old activity closes and the new one starts, so the new
        // Main reads the new values.
        cfg(lines);
        close();
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        idle();
    }

    /** Title of the ad dialog on screen, null when none is. */
    static String shown() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dismissed dialog is still the latest one, hence the isShowing check.
        return d != null && d.isShowing() ? shadowOf(d).getTitle().toString() : null;
    }

    static void closeAd() {
        ShadowDialog.getLatestDialog().dismiss();
        idle();
    }

    /** Makes the weighted banner pick land on v of the total weight 150. */
    void pick(int v) {
        main.admgr.random = new Random() {
            @Override
            public int nextInt(int bound) {
                // 150 is the total weight of the two ready banners, so this also checks that both
                // are counted.
                assertEquals(150, bound);
                return v;
            }
        };
    }

    static View view(BannerAdObj banner) {
        return banner instanceof AdmobBanner ? ((AdmobBanner) banner).view : ((ApplovinBanner) banner).view;
    }

    static boolean visible(BannerAdObj banner) {
        return view(banner).getVisibility() == View.VISIBLE;
    }

    /** 1 at the top, 0 at the bottom. */
    static int top(BannerAdObj banner) {
        int[] rules = ((RelativeLayout.LayoutParams) view(banner).getLayoutParams()).getRules();
        // -1 means neither rule is set.
        return rules[RelativeLayout.ALIGN_PARENT_TOP] != 0 ? 1 : rules[RelativeLayout.ALIGN_PARENT_BOTTOM] != 0 ? 0 : -1;
    }

    @Test
    public void bannersOfEachKindShowByWeightHideAndMove() {
        BannerAdObj admob = main.admgr.bannerAds.get(0), applovin = main.admgr.bannerAds.get(1);
        assertTrue(main.IsBannerAdReady());
        assertFalse(main.IsBannerShowed());
        for (BannerAdObj banner : main.admgr.bannerAds) {
            BannerAdObj other = banner == admob ? applovin : admob;
            // AdmobBanner has weight 50 and comes first in the list, so 49 lands on it and 50
            // lands on ApplovinBanner.
            pick(banner == admob ? 49 : 50);
            main.ShowAd();
            idle();
            assertTrue(main.IsBannerShowed() && visible(banner) && !visible(other));
            // This pick would choose the other banner, but ShowBannerAd returns early while one is
            // showing.
            pick(banner == admob ? 50 : 49);
            main.ShowAd();
            idle();
            assertTrue(visible(banner) && !visible(other));
            main.TopAd(false, 0);
            idle();
            assertEquals(0, top(banner));
            main.TopAd(true, 0);
            idle();
            assertEquals(1, top(banner));
            // TopAd moves the hidden banner too.
            assertEquals(1, top(other));
            main.HideAd();
            idle();
            assertFalse(main.IsBannerShowed() || visible(banner));
        }
        main.TopAd(true, 1);
        idle();
        // Alignment 1 sets the right-aligned rule on ApplovinBanner.
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) view(applovin).getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
    }

    @Test
    public void failedAdmobBannerLeavesTheLayout() {
        int children = main.mLayout.getChildCount();
        AdmobBanner banner = new AdmobBanner("", main.admgr, main);   // no unit id: each load fails
        for (int i = 0; i < 2; i++) {
            banner.LoadAd(main, main.mLayout, main.mGLView);
            idle();
        }
        // Two failed loads leave no extra child, so a failed banner takes its view out of the
        // layout.
        assertEquals(children, main.mLayout.getChildCount());
    }

    @Test
    public void playhavenWindowClosesAfterItsRequestFailed() {
        Playheaven playhaven = new Playheaven("", "", "p", main.admgr, main);   // no token: the request fails
        playhaven.LoadAd();
        playhaven.Show(true);
        idle();
        closeAd();
        assertFalse(playhaven.IsShow());
    }

    @Test
    public void fullScreenAdShowsWhenEnabled() {
        assertTrue(main.IsFullADReady());
        // With ads disabled, the call shows nothing even though an ad is ready.
        main.EnableAd(false);
        main.ShowFullSceneAd();
        idle();
        assertNull(shown());
        assertFalse(main.IsFullScreenAdShowing());
        main.EnableAd(true);
        main.ShowFullSceneAd();
        idle();
        assertTrue(shown() != null && main.IsFullScreenAdShowing());
        closeAd();
        assertFalse(main.IsFullScreenAdShowing());
    }

    @Test
    public void fullAdsShowInIndexOrderOneAnIntervalApart() throws IOException {
        relaunch(ORDER[0], ORDER[1], ORDER[2], "fullad_interval=60", "fullad_reset_interval=300");
        // A banner shows first so each full ad can be seen to hide it.
        pick(0);
        main.ShowAd();
        idle();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            main.ShowFullSceneAd();
            idle();
            titles.add(shown());
            assertTrue(main.IsFullScreenAdShowing() && !main.IsBannerShowed());
            closeAd();
            // Called right after closing, inside the 60 s interval. Nothing may show at 59 s, and
            // the extra second lets the next iteration's call through.
            main.ShowFullSceneAd();
            idleFor(59);
            assertNull(shown());
            idleFor(1);
        }
        assertEquals("[Chartboost interstitial, Ad, Stands for PlayHaven content]", titles.toString());
        // each shown ad loads again after fullad_reset_interval
        assertFalse(main.admgr.readyFullAds.containsKey(main.admgr.fullAds.get(0)));
        // 180 s more takes the clock to 360 s after the first show, past its 300 s reset.
        idleFor(180);
        assertEquals(3, main.admgr.readyFullAds.size());
    }

    @Test
    public void failedFullAdLoadsAgainOnlyAfterResetInterval() throws IOException {
        for (int reset : new int[] {0, 30}) {
            if (reset > 0)
                relaunch("fullad_reset_interval=" + reset);
            ChartBoost chartBoost = (ChartBoost) main.admgr.fullAds.get(0);
            assertTrue(main.admgr.readyFullAds.containsKey(chartBoost));
            // A failed-load report removes ChartBoost from the ready map. The first pass uses the
            // default parameters, where the reset interval is 0.
            chartBoost.chartBoostDelegate.didFailToLoadInterstitial("Leaderboard", null);
            idleFor(29);
            assertFalse(main.admgr.readyFullAds.containsKey(chartBoost));
            idleFor(1);
            // With 0, no retry is scheduled. With 30, the reload lands at exactly 30 s and not at
            // 29 s.
            assertEquals(reset > 0, main.admgr.readyFullAds.containsKey(chartBoost));
        }
    }

    @Test
    public void rewardedVideoCompletionReachesTheEngine() {
        assertTrue(main.IsVideoADReady());
        main.ShowVideoAD();
        idle();
        assertEquals("Vungle video", shown());
        closeAd();
        assertTrue(engine().contains("JavaCallJni OnVideoAdCompleted 1 (0 bytes)"));
        // ShowVideoAd reloads the shown provider, so a video is ready again.
        assertTrue(main.IsVideoADReady());
    }

    @Test
    public void videoDayLimitHoldsOverRestartUntilTheNextDay() throws IOException {
        relaunch("video_times_limit=2");
        for (int i = 0; i < 2; i++) {
            assertTrue(main.IsVideoADReady());
            main.ShowVideoAD();
            idle();
            closeAd();
        }
        assertFalse(main.IsVideoADReady());
        main.ShowVideoAD();
        idle();
        assertNull(shown());
        // The count lives in shared preferences, so the relaunch keeps the limit reached.
        relaunch("video_times_limit=2");
        assertFalse(main.IsVideoADReady());
        // Moving the stored day back by one makes today's count read 0.
        main.getSharedPreferences("admgr_video", 0).edit().putInt("day", AdMgr.GetToday() - 1).commit();
        assertTrue(main.IsVideoADReady());
    }

    @Test
    public void selfAdShowsAndKeepsItsInterval() throws IOException {
        relaunch("jni_ad_interval=60");
        assertTrue(main.IsSelfAdReady());
        main.ShowSelfAd();
        idle();
        assertEquals("Ad", shown());
        assertTrue(main.IsFullScreenAdShowing());
        closeAd();
        assertTrue(main.IsSelfAdReady());
        main.ShowSelfAd();
        // Inside the 60 s self-ad interval the call does nothing. At 60 s it shows again.
        idleFor(59);
        assertNull(shown());
        idleFor(1);
        main.ShowSelfAd();
        idle();
        assertEquals("Ad", shown());
    }

    @Test
    public void lifecycleAndBackReachEveryProviderOnce() throws IOException {
        relaunch(ORDER);
        // a provider in both the full and the video lists, as ChartBoost is
        List<String> calls = new ArrayList<>();
        Object both = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {FullAdObj.class, VideoAdObj.class}, (p, m, a) -> {
                    // equals answers by identity so that fullAds.contains finds the proxy. Every
                    // other call is recorded and returns false, 0 or null.
                    if (m.getName().equals("equals"))
                        return p == a[0];
                    calls.add(m.getName());
                    return m.getReturnType() == boolean.class ? false : m.getReturnType() == int.class ? 0 : null;
                });
        main.admgr.fullAds.add((FullAdObj) both);
        main.admgr.videoAds.add((VideoAdObj) both);
        // A full ad is shown first so the back press has one to close.
        main.ShowFullSceneAd();
        idle();
        assertEquals("Chartboost interstitial", shown());
        calls.clear();
        controller.pause().stop().restart().resume();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // Each call arrives once, because the video loop skips the proxy while it is in the
        // full-screen list.
        assertEquals("[OnPause, OnStop, OnStart, OnResume, OnBackPress]", calls.toString());
        assertNull(shown());
        assertFalse(main.IsFullScreenAdShowing());
    }
}
