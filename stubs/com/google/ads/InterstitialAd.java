package com.google.ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for AdMob's interstitial, which can't be reached here. It logs under the tag "admob";
 * a load is received at once, and a shown ad is presented and dismissed at once.
 */
public class InterstitialAd implements Ad {
	private static final String TAG = "admob";
	private AdListener listener;
	private boolean ready;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	/**
	 * Calls onReceiveAd at once; AdMob loads asynchronously.
	 */
	public void loadAd(AdRequest request) {
		Log.i(TAG, "load interstitial");
		ready = true;
		listener.onReceiveAd(this);
	}

	public boolean isReady() {
		return ready;
	}

	public void show() {
		Log.i(TAG, "show interstitial");
		ready = false;
		listener.onPresentScreen(this);
		listener.onDismissScreen(this);
	}
}
