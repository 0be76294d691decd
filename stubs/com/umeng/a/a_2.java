package com.umeng.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Umeng analytics service. Online parameters are read from the app's
 * SharedPreferences file "online_config"; session calls are logged under the tag "umeng".
 */
public final class a_2 {
	private static final String TAG = "umeng";

	/** Returns the online parameter, or "" when it is missing. */
	public static String a(Context context, String name) {
		return context.getSharedPreferences("online_config", Context.MODE_PRIVATE).getString(name, "");
	}

	public static void c(Context context) {}

	public static void a(Context context) {
		Log.i(TAG, "pause");
	}

	public static void b(Context context) {
		Log.i(TAG, "resume");
	}
}
