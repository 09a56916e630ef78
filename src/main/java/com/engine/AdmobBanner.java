/*
 * Wraps one AdMob banner AdView for AdMgr. The constructor takes a weight and ad unit key from the
 * "[admob_banner]" config entry. LoadAd must run before Show or TopAd can do anything, since those
 * only act on a view that LoadAd created. LoadAd builds the view once, pins it top-centre in the
 * given layout, requests an ad and keeps the banner hidden. Load success or failure is reported to
 * AdMgr through onBannerAdFinish with the current weight. Show then toggles visibility, and hiding
 * hands the front back to the GL view.
 */
package com.engine;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdmobBanner implements BannerAdObj {
	protected AdView view;
	AdMgr admgr = null;
	
	Activity context = null;
	RelativeLayout layout = null;
	View mGLView = null;
	
	boolean showBarAd = false;
	int  showTimes = 0;
	/**
	 * Weight used when no config entry overrides it; it is returned by GetWeight and passed with
	 * every load result.
	 */
	int randomSeed = 50;
	String mKey;
	
	public AdmobBanner(String key, AdMgr mgr, Activity activity){
		admgr = mgr;
	
		String buff = admgr.GetCfgString("[admob_banner]", activity);
		if (buff!=null && buff.length()>0){
			// Config format is "weight@key": for "30@abc", arr is ["30","abc"], so randomSeed
			// becomes 30 and the key becomes "abc". A non-numeric weight makes parseInt throw out
			// of the constructor.
			String[] arr=buff.split("@");
			if (arr.length>=2){
				randomSeed = Integer.parseInt(arr[0]);
				// A key part of zero or one character leaves the passed-in key in use.
				if (arr[1].length()>1){
					key = arr[1];
				}
			}
		}
		
		mKey = key;
	}
	
	public int GetRandSeed(){
		return randomSeed;
	}
	
	public int GetWeight(){
		return GetRandSeed();
	}
	
	public boolean IsReady(){
		return view!=null;
	}
	
	public boolean IsBannerShowed(){
		return view!=null && view.getVisibility()==View.VISIBLE;
	}
	
	public void Show(boolean show){
		if (show){						
			// Running the hide branch first brings the GL view forward; the banner is then raised
			// above it.
			Show(false);
			if (view!=null){
				showBarAd = true;
				view.setVisibility(View.VISIBLE);
				view.setEnabled(true);
				view.setClickable(true);
				view.bringToFront();
				// Analytics fire only on this instance's first show; later shows just increment
				// the counter.
				if (showTimes==0)
					admgr.SendAnalytics("Admob Banner:" + mKey);
				showTimes++;
			}
		}else{
			if (view!=null){
				view.setVisibility(View.GONE);
				view.setEnabled(false);
				view.setClickable(false);
			}
			
			if (mGLView!=null)
				mGLView.bringToFront();
			
		}
	}
	
	public void LoadAd(Activity activity, RelativeLayout relativeLayout, View glView){
		context = activity;
		layout = relativeLayout;
		mGLView = glView;
		
		// Later LoadAd calls reuse the existing view and only send a new request.
		if (view == null){
			view = new AdView(context);
			view.setAdSize(AdSize.BANNER);
			view.setAdUnitId(mKey);
			view.setAdListener(new AdListener(){
				public void onAdLeftApplication(){
				}
				public void onAdClosed(){
				}
				public void onAdFailedToLoad(int errorCode){
					// Dropping the view lets the next LoadAd build a fresh AdView; the failed one
					// leaves the layout.
					layout.removeView(view);
					view.destroy();
					view = null;
					admgr.onBannerAdFinish(AdmobBanner.this, false, randomSeed);
				}
				public void onAdLoaded(){
					// Only the weight is re-read on success; the ad unit key set on the view stays
					// unchanged.
					String buff = admgr.GetCfgString("[admob_banner]", context);
					if (buff!=null && buff.length()>0){
						String[] arr=buff.split("@");
						if (arr.length>=2){
							randomSeed = Integer.parseInt(arr[0]);
						}
					}
					
					admgr.onBannerAdFinish(AdmobBanner.this, true, randomSeed);
				}
				public void onAdOpened(){
				}
			});
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layout.addView(view, params);
		}
		
		if (view!=null){
			AdRequest request = new AdRequest.Builder().build();
		    view.loadAd(request);
		    // A fresh request leaves the banner hidden until Show(true).
		    Show(false);
		}
	}
	
	public void TopAd(boolean bTop){
		if (view!=null){
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(bTop? RelativeLayout.ALIGN_PARENT_TOP : RelativeLayout.ALIGN_PARENT_BOTTOM);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			view.setLayoutParams(params);
			view.requestLayout();
		}
	}	
	
	/**
	 * The horizontal argument is ignored; the banner is always centred.
	 */
	public void TopAd(boolean bTop, int horLeftMiddleRight){
		TopAd(bTop);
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
}
