package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Chartboost ad service, which can't be reached here. It logs each ad it shows
 * under the tag "chartboost" and reports it closed at once.
 */
public final class a_2 {
	private static final String TAG = "chartboost";
	private static final a_2 INSTANCE = new a_2();
	private b listener;

	public static a_2 a() {
		return INSTANCE;
	}

	public void a(Activity activity, String appId, String signature, b listener) {
		this.listener = listener;
	}

	public void b() {}

	public void j() {}

	public void h() {}

	/** Shows an interstitial. */
	public void i() {
		Log.i(TAG, "show interstitial");
		listener.e();
	}

	/** Shows more apps. */
	public void k() {
		Log.i(TAG, "show more apps");
		listener.h();
	}

	public void a(Activity activity) {
		Log.i(TAG, "start");
	}

	public void c(Activity activity) {
		Log.i(TAG, "stop");
	}

	public void e(Activity activity) {
		Log.i(TAG, "destroy");
	}
}
