package com.engine;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.req.RequestListener;
import com.playhaven.android.view.PlayHavenListener;
import com.playhaven.android.view.PlayHavenView;
import com.playhaven.android.view.Windowed;

/**
 * PlayHaven interstitial provider; an OpenRequest must be in flight (request != null) before
 * content can load or show.
 */
public class Playheaven implements FullAdObj {
	AdMgr admgr = null;
	OpenRequest request = null;
	Activity context;
	int index = -1;
	boolean bShowAd = false;
	String mToken;
	
	Placement mPlacement;
	/**
	 * Fixed request code; its value is only an identifier.
	 */
	final int PLAYHAVEN_REQUEST_CODE = -1740432708;
	
	private RequestListener requestListener = new RequestListener() {
		public void handleResponse(Context context, String responseString) {
		}
		 public void handleResponse(Context context, PlayHavenException exception) {
			 // Failure is reported once; clearing request allows LoadAd to start over.
			 if(request!=null){
				 admgr.onFullAdFinish(Playheaven.this, false, index);
				request = null;
			 }
		 }
	};
	
	private PlacementListener placementListener = new PlacementListener(){		
		//Called when content for the placement has preloaded and is ready to be displayed.
		 @Override
		 public void contentLoaded(Placement placement){
			 // Content that arrives after the request was cleared by a failure is ignored.
			 if (request!=null){
				if (index==-1){
					String buff = admgr.GetCfgString("[playhaven]", context);
					if (buff!=null && buff.length()>0){
						index = Integer.parseInt(buff);
					}else
						index = admgr.GetFullAdIdCounter();
			    }
				 admgr.onFullAdFinish(Playheaven.this, true, index);
			 }
		 }
			/**
			 * Called when content for the placement was requested but could not be loaded.
			 * @param placement The placement for which the content was requested.
			 */
		 @Override
		 public void contentFailed(Placement placement, PlayHavenException exception){
			 admgr.ClearCurFullAd(Playheaven.this);

			 // After a content failure, a new open request is sent and the placement is reloaded,
			 // so the provider retries by itself.
			 if (request!=null && mPlacement!=null){
				 request.send(context);
				 mPlacement.reset();
				 mPlacement.setListener(placementListener);
				 mPlacement.preload(context);
			 }
			 bShowAd = false;
		 }
		/**
		 * Called when content for the placement has been displayed and then subsequently dismissed.
		 * @param placement The placement for which the content was requested.
		 * @param dismissType the DismissType by which the view was dismissed
		 */
		 @Override
		 public void contentDismissed(Placement placement, PlayHavenView.DismissType dismissType, Bundle data){
		 }
	};
	
	private PlayHavenListener winListener = new PlayHavenListener (){
		public void viewFailed (PlayHavenView view, PlayHavenException exception){
		 admgr.ClearCurFullAd(Playheaven.this);
		 // As in contentFailed, a request cleared by a failure is not sent again here.
		 if (request!=null){
			 request.send(context);
			 mPlacement.reset();
			 mPlacement.setListener(placementListener);
			 mPlacement.preload(context);
		 }
		 bShowAd = false;
		}

		/**
		 * @param view The PlayHavenView that was dismissed
		 * @param dismissType the DismissType by which the view was dismissed
		 */
		public void viewDismissed (PlayHavenView view, PlayHavenView.DismissType dismissType, Bundle data){
			admgr.ClearCurFullAd(Playheaven.this);

			// After dismissal the placement is preloaded again without reset, so it is ready for
			// the next Show, unless a failure cleared the request.
			if (request!=null){
				request.send(context);
				mPlacement.setListener(placementListener);
				mPlacement.preload(context);
			}
			bShowAd = false;
		}
	};
	
	public Playheaven(String token, String secret, String placement, AdMgr mgr, Activity activity){
		admgr = mgr;
		context = activity;
		mToken = token;
		
		try {
			PlayHaven.configure(activity, token, secret );
		} catch (PlayHavenException e) {
			e.printStackTrace();
		}		
		mPlacement = new Placement(placement);
	}
	
	public void OnStart() {
		
	}

	public void OnPause() {
		
	}
	
	public void OnResume() {
	}
	
	public void OnStop() {
	
	}
	
	public void OnDestroy() {
		
	}
	
	public void OnBackPress() {
	}				
	
	public void OnHome() {
	}

	public void Show(boolean show){
		if (show){
			// Show does nothing until LoadAd has created a request.
			if (request!=null && mPlacement!=null){
				Windowed dialog = new Windowed(context, mPlacement);
				dialog.setPlayHavenListener(winListener);
				
				dialog.show();
				
				admgr.hideAd();
				admgr.fullAdShowTimes++;
				bShowAd = true;
				admgr.SendAnalytics("Playhaven:" + mToken);
			}
		}
	}
	
	public void LoadAd(){
		// Repeat calls are ignored while a request exists.
		if (request==null){
			request = new OpenRequest();
			
			request.setResponseHandler(requestListener);
			request.send(context);
			
			mPlacement.setListener(placementListener);
			mPlacement.preload(context);		
		}
	}
	
	public boolean IsShow() {
		return bShowAd;
	}
}
