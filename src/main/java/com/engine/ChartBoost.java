package com.engine;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

/**
 * Chartboost interstitial and rewarded video provider; both use the "Leaderboard" location.
 */
public class ChartBoost implements FullAdObj, VideoAdObj {
	AdMgr admgr = null;
	Activity context;
	boolean showAd = false;
	String mAppId;
	int index = -1;
	boolean showVideoAd = false;
	
	protected ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {
	    // Always allow interstitial requests.
	    @Override
	    public boolean shouldRequestInterstitial(String location) {
	        return true;
	    }
	    
	    // Always allow interstitials to be displayed.
	    @Override
	    public boolean shouldDisplayInterstitial(String location) {
	        return true;
	    }

	    // An interstitial has been cached; the index is taken from the config or the ad counter on first use.
	    @Override
	    public void didCacheInterstitial(String location) {
	        // The index is fixed on the first successful cache, from "[chartboost]" config or else
	        // the manager's counter, and kept afterwards. A non-numeric config value throws.
	        if (index==-1){
				String buff = admgr.GetCfgString("[chartboost]", context);
				if (buff!=null && buff.length()>0){
					index = Integer.parseInt(buff);
				}else
					index = admgr.GetFullAdIdCounter();
	        }
	        admgr.onFullAdFinish(ChartBoost.this, true, index);
	    }
	    
	    // An interstitial has failed to load.
	    @Override
	    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
	        // Before any successful cache, the index reported here is still -1.
	        admgr.onFullAdFinish(ChartBoost.this, false, index);
	        showAd = false;
	    }

	    // An interstitial has been dismissed.
	    @Override
	    public void didDismissInterstitial(String location) {
	        showAd = false;
	    }

	    @Override
	    public void didCloseInterstitial(String location) {
	    }

	    @Override
	    public void didClickInterstitial(String location) {
	    }
	    
		@Override
		public void didDisplayInterstitial(String location) {
			// Other ads are hidden and the shared show count bumped only once the SDK confirms
			// display, not when Show is called.
			admgr.hideAd();
			admgr.fullAdShowTimes++;
			showAd=true;
			admgr.SendAnalytics("Chartboost:" + mAppId);
		}
		
		// Always allow rewarded videos to be displayed and mark the video as showing.
		@Override
		public boolean shouldDisplayRewardedVideo(String location) {
			// The flag is set here rather than in ShowVideo, because the SDK may still decline or
			// fail after showRewardedVideo.
			showVideoAd = true;
			return true;
		}

		// A rewarded video has been cached.
		@Override
		public void didCacheRewardedVideo(String location){
			admgr.onVideoAdFinish(ChartBoost.this, true, index);
		}
			
	    // A rewarded video has failed to load.
	    public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError errorType){
	    	admgr.onVideoAdFinish(ChartBoost.this, false, index);
	    }
	    
	    // A rewarded video has been dismissed.
		@Override
		public void didDismissRewardedVideo(String location){
			showVideoAd = false;
		}
		
	    public void didCloseRewardedVideo(String location){
	    }
	    
	    public void didClickRewardedVideo(String location){
	    }
	    
	    // A rewarded video has been watched completely.
	    public void didCompleteRewardedVideo(String location, int reward){
	    	// Completion is reported with a null provider, not this instance.
	    	admgr.onVideoAdCompleted(null, true);
	    }
	    
	    public void didDisplayRewardedVideo(String location){
	    }

		@Override
		public void willDisplayVideo(String location) {			
		}
	}; //Chartboost Delegate Class
	
	
	public ChartBoost(String appId, String appKey, AdMgr mgr, Activity activity){
		admgr = mgr;
		context = activity;
		
		mAppId = appId;		

		// Configure Chartboost
		Chartboost.startWithAppId(context, appId, appKey);
		Chartboost.setDelegate(chartBoostDelegate);
		Chartboost.onCreate(context);
	}
	
	public void OnStart() {
		Chartboost.onStart(context);
	}

	public void OnPause() {
		Chartboost.onPause(context);
	}

	public void OnResume() {
		Chartboost.onResume(context);
	}

	public void OnStop() {
		Chartboost.onStop(context);
	}

	public void OnDestroy() {
		Chartboost.onDestroy(context);
	}
	
	public void OnBackPress() {
		Chartboost.onBackPressed();
	}				

	public void OnHome() {
	}

	public void Show(boolean show) {
		if (show){
			Chartboost.showInterstitial("Leaderboard");
		}
	}
	
	public void LoadAd(){
		Chartboost.cacheInterstitial("Leaderboard");
	}
	
	public void ShowVideo(){
		// Showing without a cached video would be a no-op, so readiness is checked first.
		if (IsVideoReady())
			Chartboost.showRewardedVideo("Leaderboard");
	}
	
	public boolean IsVideoShow(){
		return showVideoAd;
	}
	
	public boolean IsVideoReady(){
		return Chartboost.hasRewardedVideo("Leaderboard");
	}
	
	public int GetIndex(){
		return index;
	}
	
	public void LoadVideo(){
		Chartboost.cacheRewardedVideo("Leaderboard");
	}
	
	public boolean IsShow() {
		return showAd;
	}
}
