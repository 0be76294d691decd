package com.google.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for AdMob's banner: a plain view that logs its load and destroy under the tag "admob".
 */
public class AdView extends View {
	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
		// Loads nothing, unlike AdMob.
		Log.i("admob", "load banner");
	}

	public void destroy() {
		Log.i("admob", "destroy banner");
	}
}
