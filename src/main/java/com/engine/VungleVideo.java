/*
 * Wraps the shared Vungle publisher as a rewarded video ad source for AdMgr. The constructor
 * starts the SDK with the user id, registers the listener and picks this source's slot index from
 * config or from the manager's counter. The listener reports playability and completion back to
 * AdMgr and tracks whether an ad is on screen. ShowVideo plays an incentivized, sound-enabled ad
 * only when the SDK reports one playable.
 */
package com.engine;

import android.app.Activity;

import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

public class VungleVideo implements VideoAdObj
{
	/**
	 * Static, so all instances share one SDK object, and each new instance re-inits it and
	 * replaces its listener.
	 */
	static final VunglePub vunglePub = VunglePub.getInstance();
	AdMgr admgr = null;
	boolean isShow = false;
	int index = -1;

	protected final String userid;
	Activity context;

	public VungleVideo(String uid, AdMgr amgr, Activity act)
	{
		userid = uid;

		admgr = amgr;
		context = act;

		vunglePub.init(context, userid);
		// Instance field initializers run before the constructor body, so listener is already set
		// here.
		vunglePub.setEventListeners(listener);

		if (index == -1) {
			// A non-empty config value such as "3" gives index 3, and non-numeric text makes
			// parseInt throw NumberFormatException.
			String buff = admgr.GetCfgString("[vungle_video]", context);
			if (buff != null && buff.length() > 0) {
				index = Integer.parseInt(buff);
			} else {
				index = admgr.GetVideoAdIdCounter();
			}
		}
	}

	@Override
	public int GetIndex() {
		return index;
	}

	private final EventListener listener = new EventListener() {

		@Override
		public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis)
		{
			// called when a video completes or is skipped
            admgr.onVideoAdCompleted(VungleVideo.this, isCompletedView);
		}

		@Override
		public void onAdStart() {
			// Set here and cleared in onAdEnd, and IsVideoShow reports it.
			isShow = true;
		}

		@Override
		public void onAdUnavailable(String referenceId) {
			// called if no ad fill occurs
		}

		@Override
		public void onAdEnd(boolean isWatched) {
            isShow = false;
		}

		@Override
		public void onAdPlayableChanged(boolean isPlayable) {
			// reports the video ad as loaded once it becomes playable
            if (isPlayable) {
				// Sends index so the manager knows which slot became ready.
				admgr.onVideoAdFinish(VungleVideo.this, isPlayable, index);
			}
		}
	};

	@Override
	public void LoadAd() {
	}

	@Override
	public void OnStart() {
	}

	@Override
	public void OnPause() {
		vunglePub.onPause();
	}

	@Override
	public void OnResume() {
		vunglePub.onResume();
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
	public void LoadVideo() {
	}

	@Override
	public void ShowVideo() {
		// When nothing is playable the call does nothing.
		if (IsVideoReady())
		{
			final AdConfig overrideConfig = new AdConfig();
			overrideConfig.setIncentivized(true);
			overrideConfig.setSoundEnabled(true);

			vunglePub.playAd(overrideConfig);
		}
	}

	@Override
	public boolean IsVideoShow() {
		return isShow;
	}

	@Override
	public boolean IsVideoReady() {
		return vunglePub.isAdPlayable();
	}
}
