/*
 * Builds ad providers from string resources the game defines, records which full-screen and video
 * providers have reported a successful load along with their index, and picks among them when the
 * game asks. Init must run first: it stores the activity that GetKey and the preferences use,
 * fills the banner, full-screen and video lists, and starts every full and video load. Providers
 * report back through the finish callbacks, which fill the ready maps that the Show methods read.
 * Intervals are measured on SystemClock.elapsedRealtime, and delayed reloads run through a
 * main-looper Handler.
 */
package com.engine;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.wedo1.Ad;
import com.wedo1.Wedo1SDK;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The ad manager: makes the providers from the game's keys, keeps which of them are ready under
 * their index (the lower index shows first), and passes lifecycle and keys on to every provider.
 */
public class AdMgr {
	/**
	 * Hears whether a rewarded video was watched to the end.
	 */
	public interface VideoListener {
		void OnVideoAdCompleted(boolean completed);
	}

	public Activity context = null;
	public RelativeLayout layout = null;
	public View mGLView = null;

	// Seconds between self ads, before a shown or failed full ad loads again, and between full ads;
	// videos a day (0: no limit). Wedo1 sets them from the maker's server.
	public int primatead_intervalsec = 0;
	public int fullad_refreshsec = 0;
	public int fullad_intervalsec = 0;
	public int videotimes_daylimit = 0;
	public int fullAdShowTimes = 0;

	List<BannerAdObj> bannerAds = new ArrayList<BannerAdObj>();
	List<FullAdObj> fullAds = new ArrayList<FullAdObj>();
	List<VideoAdObj> videoAds = new ArrayList<VideoAdObj>();
	/**
	 * Ready full-screen providers mapped to the index they reported. A provider is removed before
	 * it is shown and when its load fails.
	 */
	Map<FullAdObj, Integer> readyFullAds = new HashMap<FullAdObj, Integer>();
	Map<VideoAdObj, Integer> readyVideoAds = new HashMap<VideoAdObj, Integer>();
	Wedo1 selfAd = null;

	int fullAdIdCounter = 0;
	int videoAdIdCounter = 0;
	/**
	 * Set by ShowBannerAd and cleared by HideBannerAd, so a banner that finishes loading later
	 * shows only while the game still wants one.
	 */
	boolean bannerWanted = false;
	/**
	 * -1 means nothing has been shown yet, which lets the first full-screen ad through the
	 * interval check.
	 */
	long lastFullAdTime = -1;
	long lastSelfAdTime = -1;
	Random random = new Random();
	/**
	 * Delayed reloads are posted here, so LoadAd runs on the main thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper());
	VideoListener videoListener = null;

	public void Init(Activity activity, RelativeLayout relativeLayout, View glView, VideoListener listener) {
		context = activity;
		layout = relativeLayout;
		mGLView = glView;
		videoListener = listener;

		String key = GetKey("admob_banner_key");
		// AdmobBanner is the only banner whose load starts here, with the layout and view it
		// attaches to.
		if (key != null) {
			AdmobBanner banner = new AdmobBanner(key, this, activity);
			bannerAds.add(banner);
			banner.LoadAd(activity, relativeLayout, glView);
		}
		key = GetKey("applovin_banner_key");
		if (key != null)
			bannerAds.add(new ApplovinBanner(key, this, activity, false));

		String appId = GetKey("chartboost_app_id");
		String appKey = GetKey("chartboost_app_key");
		// One ChartBoost object serves both lists, which is why the lifecycle methods skip video
		// providers that are already in fullAds.
		if (appId != null && appKey != null) {
			ChartBoost chartBoost = new ChartBoost(appId, appKey, this, activity);
			fullAds.add(chartBoost);
			videoAds.add(chartBoost);
		}
		String token = GetKey("playhaven_token");
		String secret = GetKey("playhaven_secret");
		String placement = GetKey("playhaven_placement");
		if (token != null && secret != null && placement != null)
			fullAds.add(new Playheaven(token, secret, placement, this, activity));
		key = GetKey("vungle_uid");
		if (key != null)
			videoAds.add(new VungleVideo(key, this, activity));

		// The self ad needs no keys and is added last, so fullAds holds at least this one provider
		// after Init.
		selfAd = new Wedo1(this, activity);
		fullAds.add(selfAd);

		// Loads start only after every list is filled. Each provider reports its result later
		// through onFullAdFinish or onVideoAdFinish.
		for (FullAdObj ad : fullAds)
			ad.LoadAd();
		for (VideoAdObj ad : videoAds)
			ad.LoadVideo();
	}

	/**
	 * A key of the game's, a string resource found by name; null when the game has none.
	 */
	String GetKey(String name) {
		int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
		// getIdentifier returns 0 when the package has no string of that name. An empty string
		// counts as missing too.
		if (id == 0)
			return null;
		String key = context.getResources().getString(id);
		return key.length() > 0 ? key : null;
	}

	public String GetCfgString(String key) {
		return Wedo1SDK.Share().GetCfg(key);
	}

	/**
	 * The activity is ignored, and the result is the same as GetCfgString(key).
	 */
	public String GetCfgString(String key, Activity activity) {
		return GetCfgString(key);
	}

	public int GetFullAdIdCounter() {
		// Post-increment: successive calls give 0, 1, 2 and so on, so each caller gets a distinct
		// id from this manager.
		return fullAdIdCounter++;
	}

	public int GetVideoAdIdCounter() {
		return videoAdIdCounter++;
	}

	public void SendAnalytics(String event) {
		Log.i("wedo1", "analytics:" + event);
	}

	// Full-screen ads

	public void onFullAdFinish(final FullAdObj ad, boolean success, int index) {
		// ShowFullAd compares this index. A second success from the same provider overwrites its
		// earlier index.
		if (success) {
			readyFullAds.put(ad, index);
		} else {
			readyFullAds.remove(ad);
			// With fullad_refreshsec 0, no retry is scheduled, so a failed provider stays out
			// until something else calls its LoadAd. With 30, it reloads 30000 ms later.
			if (fullad_refreshsec > 0)
				handler.postDelayed(ad::LoadAd, fullad_refreshsec * 1000L);
		}
	}

	public void ClearCurFullAd(FullAdObj ad) {
		readyFullAds.remove(ad);
	}

	public boolean IsFullAdReady() {
		return !readyFullAds.isEmpty();
	}

	public void ShowFullAd() {
		long now = SystemClock.elapsedRealtime();
		// The long multiply keeps the millisecond interval from overflowing int. With
		// fullad_intervalsec 60 and a show at t, a call at t+59 s returns and a call at t+60 s
		// goes through. The time is stamped only when an ad is actually shown.
		if (lastFullAdTime >= 0 && now - lastFullAdTime < fullad_intervalsec * 1000L)
			return;

		FullAdObj ad = null;
		// Picks the lowest index. When two indexes are equal, the strict < keeps whichever one
		// HashMap iteration meets first.
		for (Map.Entry<FullAdObj, Integer> entry : readyFullAds.entrySet()) {
			if (ad == null || entry.getValue() < readyFullAds.get(ad))
				ad = entry.getKey();
		}
		if (ad == null)
			return;

		lastFullAdTime = now;
		// Removed before Show so the same provider cannot be picked again until its reload reports
		// success.
		readyFullAds.remove(ad);
		ad.Show(true);
		// The reload after a show waits fullad_refreshsec when that is set, and otherwise starts
		// at once.
		if (fullad_refreshsec > 0)
			handler.postDelayed(ad::LoadAd, fullad_refreshsec * 1000L);
		else
			ad.LoadAd();
	}

	public boolean IsFullAdShowing() {
		// Asks every provider, ready or not, so an ad shown by any path counts.
		for (FullAdObj ad : fullAds) {
			if (ad.IsShow())
				return true;
		}
		return false;
	}

	// Rewarded videos

	public void onVideoAdFinish(VideoAdObj ad, boolean success, int index) {
		if (success)
			readyVideoAds.put(ad, index);
		else
			readyVideoAds.remove(ad);
	}

	public void onVideoAdCompleted(VideoAdObj ad, boolean completed) {
		if (videoListener != null)
			videoListener.OnVideoAdCompleted(completed);
	}

	/**
	 * The ready video with the lowest index, or null when none is ready or today's limit is
	 * reached.
	 */
	VideoAdObj GetReadyVideoAd() {
		// The day limit is checked before the map, so at the limit no video is offered even when
		// several are loaded.
		if (videotimes_daylimit > 0 && GetVideoTimesToday() >= videotimes_daylimit)
			return null;

		VideoAdObj ad = null;
		for (Map.Entry<VideoAdObj, Integer> entry : readyVideoAds.entrySet()) {
			// IsVideoReady is asked again because an entry stays in the map until the provider
			// reports a failure.
			if (entry.getKey().IsVideoReady() && (ad == null || entry.getValue() < readyVideoAds.get(ad)))
				ad = entry.getKey();
		}
		return ad;
	}

	public boolean IsVideoAdReady() {
		return GetReadyVideoAd() != null;
	}

	public void ShowVideoAd() {
		VideoAdObj ad = GetReadyVideoAd();
		if (ad == null)
			return;

		ad.ShowVideo();
		SharedPreferences sp = context.getSharedPreferences("admgr_video", Activity.MODE_PRIVATE);
		// GetVideoTimesToday runs while the editor is built, before apply, so it reads the old
		// count. A count stored on an earlier day reads as 0 and is written as 1.
		sp.edit().putInt("day", GetToday()).putInt("times", GetVideoTimesToday() + 1).apply();
		// The shown provider starts its next load at once, with no delay like the full-screen
		// refresh.
		ad.LoadVideo();
	}

	/**
	 * Videos shown today; the count is kept with its day, so a restart doesn't reset it.
	 */
	int GetVideoTimesToday() {
		SharedPreferences sp = context.getSharedPreferences("admgr_video", Activity.MODE_PRIVATE);
		// A stored day other than today means nothing has been shown today.
		return sp.getInt("day", 0) == GetToday() ? sp.getInt("times", 0) : 0;
	}

	static int GetToday() {
		Calendar calendar = Calendar.getInstance();
		// Day of year is at most 366, so year*1000 plus it never collides across years. Day 45 of
		// year Y gives Y*1000+45.
		return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
	}

	// The self ad, the maker's own

	public boolean IsSelfAdReady() {
		// Readiness comes from the static Ad.IsAdReady. selfAd is null only before Init.
		return selfAd != null && Ad.IsAdReady();
	}

	public void ShowSelfAd() {
		long now = SystemClock.elapsedRealtime();
		// Same pattern as ShowFullAd but with its own clock and primatead_intervalsec, so self ads
		// and other full ads do not hold each other back.
		if (!IsSelfAdReady() || (lastSelfAdTime >= 0 && now - lastSelfAdTime < primatead_intervalsec * 1000L))
			return;

		lastSelfAdTime = now;
		selfAd.Show(true);
		selfAd.LoadAd();
	}

	// Banners

	public void ShowBannerAd() {
		bannerWanted = true;
		// While a banner shows, another call changes nothing, so repeated calls never switch
		// banners.
		if (IsBannerShowed())
			return;

		int total = 0;
		for (BannerAdObj banner : bannerAds) {
			// Only ready banners count toward the total. With none ready, or all weights 0,
			// nothing shows, but bannerWanted stays set for onBannerAdFinish.
			if (banner.IsReady())
				total += banner.GetWeight();
		}
		if (total <= 0)
			return;

		// Weighted pick. With weights 50 then 100, the total is 150. Pick 49 becomes -1 at the
		// first banner, which shows. Pick 50 becomes 0 there, then -100 at the second banner,
		// which shows.
		int pick = random.nextInt(total);
		for (BannerAdObj banner : bannerAds) {
			if (!banner.IsReady())
				continue;
			pick -= banner.GetWeight();
			if (pick < 0) {
				banner.Show(true);
				return;
			}
		}
	}

	public void HideBannerAd() {
		bannerWanted = false;
		for (BannerAdObj banner : bannerAds)
			banner.Show(false);
	}

	/**
	 * A full-screen ad came up: the banners make way.
	 */
	public void hideAd() {
		HideBannerAd();
	}

	public void onBannerAdFinish(BannerAdObj banner, boolean success, int weight) {
		// The weight argument is not used. The first banner to load while one is wanted and none
		// is showing gets shown.
		if (success && bannerWanted && !IsBannerShowed())
			banner.Show(true);
	}

	public void TopAd(boolean top, int align) {
		// Every banner moves, shown or hidden, so a banner shown later appears where the game last
		// asked.
		for (BannerAdObj banner : bannerAds)
			banner.TopAd(top, align);
	}

	public boolean IsBannerReady() {
		for (BannerAdObj banner : bannerAds) {
			if (banner.IsReady())
				return true;
		}
		return false;
	}

	public boolean IsBannerShowed() {
		for (BannerAdObj banner : bannerAds) {
			if (banner.IsBannerShowed())
				return true;
		}
		return false;
	}

	// Lifecycle and keys; ChartBoost, in both lists, is reached once

	public void OnStart() {
		for (BannerAdObj ad : bannerAds) ad.OnStart();
		for (FullAdObj ad : fullAds) ad.OnStart();
		for (VideoAdObj ad : videoAds) if (!fullAds.contains(ad)) ad.OnStart();
	}

	public void OnPause() {
		for (BannerAdObj ad : bannerAds) ad.OnPause();
		for (FullAdObj ad : fullAds) ad.OnPause();
		for (VideoAdObj ad : videoAds) if (!fullAds.contains(ad)) ad.OnPause();
	}

	public void OnResume() {
		for (BannerAdObj ad : bannerAds) ad.OnResume();
		for (FullAdObj ad : fullAds) ad.OnResume();
		for (VideoAdObj ad : videoAds) if (!fullAds.contains(ad)) ad.OnResume();
	}

	public void OnStop() {
		for (BannerAdObj ad : bannerAds) ad.OnStop();
		for (FullAdObj ad : fullAds) ad.OnStop();
		for (VideoAdObj ad : videoAds) if (!fullAds.contains(ad)) ad.OnStop();
	}

	public void OnDestroy() {
		for (BannerAdObj ad : bannerAds) ad.OnDestroy();
		for (FullAdObj ad : fullAds) ad.OnDestroy();
		for (VideoAdObj ad : videoAds) if (!fullAds.contains(ad)) ad.OnDestroy();
	}

	public void OnBack() {
		// Back press goes only to full-screen and video providers, so banners get none.
		for (FullAdObj ad : fullAds) ad.OnBackPress();
		for (VideoAdObj ad : videoAds) if (!fullAds.contains(ad)) ad.OnBackPress();
	}

	public void OnHome() {
		for (FullAdObj ad : fullAds) ad.OnHome();
	}

	public void OnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}

	public void OnActivityResult(int requestCode, int resultCode, android.content.Intent data) {
	}
}
