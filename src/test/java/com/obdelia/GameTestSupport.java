package com.obdelia;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the game as Android does and reads what reached the stand-ins' logs.
 */
final class GameTestSupport {
	private GameTestSupport() {
	}

	/**
	 * Writes the online settings (name, value pairs), launches GamepadSupported9 and runs the
	 * main looper, so the engine stand-in opens the game screen.
	 */
	static GamepadSupported9 start(String... settings) {
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication()
				.getSharedPreferences("online_config", 0).edit();
		// Settings come in name, value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// at settings[i + 1].
		for (int i = 0; i < settings.length; i += 2) {
			// Keys are only added or replaced, never removed, so a second start in one test keeps
			// the earlier values.
			editor.putString(settings[i], settings[i + 1]);
		}
		editor.commit();
		GamepadSupported9 activity = Robolectric.buildActivity(GamepadSupported9.class).setup().get();
		// Runs what the engine posted on init: the game view and message 100.
		idle();
		return activity;
	}

	/** Starts the game as {@link #start} does, then clears the logs of the start. */
	static GamepadSupported9 launch(String... settings) {
		GamepadSupported9 activity = start(settings);
		ShadowLog.clear();
		return activity;
	}

	static void idle() {
		// Runs only the messages due now; delayed ones need idleFor, as InputTest does.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages logged under the tag, in order. */
	static List<String> log(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}
}
