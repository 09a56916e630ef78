package com.engine;

/**
 * A rewarded video provider, as AdMgr drives it.
 */
public interface VideoAdObj
{
	int GetIndex();
	void LoadAd();
	void OnStart();
	void OnPause();
	void OnResume();
	void OnStop();
	void OnDestroy();
	void OnBackPress();
	void LoadVideo();
	void ShowVideo();
	boolean IsVideoShow();
	/**
	 * AdMgr checks this as well as its own ready map before picking a video.
	 */
	boolean IsVideoReady();
}
