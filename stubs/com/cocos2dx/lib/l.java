package com.cocos2dx.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.obdelia.GamepadSupported9;

/**
 * Stand-in for the game engine, which is not part of this project. It logs each call under the
 * tag "engine" and, once initialised, opens the game screen of mode 0 as the engine does.
 */
public final class l {
	private static final String TAG = "engine";

	/** The game's TimedHandler. */
	public static Handler m;

	/** The activity that hosts the game. */
	public static GamepadSupported9 ca;

	public static void i(Context context, int width, int height, float scaleX, float scaleY, float touchScale) {
		Log.i(TAG, "init " + width + "x" + height);
		final GamepadSupported9 activity = ca;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				activity.createGameView(0);
				GamepadSupported9.messageHandler.sendEmptyMessage(100);
			}
		});
	}

	public static void a() {
		Log.i(TAG, "tick");
	}

	public static void m(int x, int y, int keyCode, int action, int pressed) {
		Log.i(TAG, "input " + x + " " + y + " " + keyCode + " " + action + " " + pressed);
	}

	public static void b() {
		Log.i(TAG, "audio");
	}

	public static void h() {
		Log.i(TAG, "pause");
	}

	public static void j() {
		Log.i(TAG, "resume");
	}

	public static void o() {
		Log.i(TAG, "exit");
	}

	public static void w() {
		Log.i(TAG, "w");
	}
}
