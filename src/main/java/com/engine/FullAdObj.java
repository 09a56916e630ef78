package com.engine;

/**
 * A full-screen ad provider, as AdMgr drives it.
 */
public interface FullAdObj
{
	void OnStart();
	void OnPause();
	void OnResume();
	void OnStop();
	void OnDestroy();
	void OnBackPress();
	void OnHome();
	void Show(boolean isShow);
	void LoadAd();
	/**
	 * True while the ad is on screen; AdMgr reports a full ad showing when any provider says so.
	 */
	boolean IsShow();
}
