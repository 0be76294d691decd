/*
 * Builds a Multiplayer on a 300x300 FrameLayout that is not part of the activity's view tree. It
 * gives the Multiplayer KeyLayout keys at known positions and sends hand-built multi-pointer
 * events to handleTouch. After each event the main looper is idled, and the engine log is read for
 * the order of presses and releases.
 */
package com.obdelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.ahobo.wfight.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerTest {

	/** Fingers with the given ids, each at (x, 100); a pointer action holds its index in bits 8-15. */
	private static MotionEvent event(int action, int[] ids, int... xs) {
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 100;
		}
		long now = SystemClock.uptimeMillis();
		// The trailing arguments give meta state 0, button state 0, x and y precision 1, device 0,
		// edge flags 0, source 0 and flags 0.
		return MotionEvent.obtain(now, now, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Starts the game and a Multiplayer whose keys are 100 px squares at y 50, from x 50 on, 120 px
	 * apart. start() runs before and after the keys are added.
	 */
	private static Multiplayer startWithKeys(int... keyCodes) {
		GamepadSupported9 activity = GameTestSupport.launch();
		FrameLayout layout = new FrameLayout(activity);
		// The Multiplayer is handed the game's static timedHandler.
		Multiplayer multiplayer = new Multiplayer(activity, layout, GamepadSupported9.timedHandler);
		// The first start() runs with no keys; the second runs after layout, when the keys have
		// their bounds.
		multiplayer.start();
		for (int i = 0; i < keyCodes.length; i++) {
			Multiplayer.KeyLayout key = multiplayer.new KeyLayout(activity, keyCodes[i], R.drawable.ktouch0);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
			// Key i spans x 50+120i to 150+120i: key 0 covers 50 to 150 and key 1 covers 170 to
			// 270, both at y 50 to 150.
			params.leftMargin = 50 + 120 * i;
			params.topMargin = 50;
			layout.addView(key, params);
			multiplayer.keyLayouts.add(key);
		}
		// Measuring and laying out gives the keys their real bounds inside the 300 px square.
		layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 300, 300);
		multiplayer.start();
		return multiplayer;
	}

	@Test
	public void aKeyIsPressedInsideItsBoundsAndReleasedOnLift() {
		Multiplayer multiplayer = startWithKeys(62);
		int[] finger = { 0 };
		// x 50 sits on key 0's left edge but is not handled, while x 100 is. handleTouch returns
		// true only for a touch it took.
		assertFalse(multiplayer.handleTouch(event(MotionEvent.ACTION_DOWN, finger, 50)));
		assertTrue(multiplayer.handleTouch(event(MotionEvent.ACTION_DOWN, finger, 100)));
		GameTestSupport.idle();
		assertTrue(multiplayer.handleTouch(event(MotionEvent.ACTION_UP, finger, 100)));
		GameTestSupport.idle();
		assertEquals(Arrays.asList("input 0 0 62 1 0", "input 0 0 62 1 1"), GameTestSupport.log("engine"));
	}

	@Test
	public void fingersReleaseTheirOwnKeysAndACancelReleasesTheRest() {
		Multiplayer multiplayer = startWithKeys(62, 29);
		// Finger 0 at x 20 hits no key. Finger 1 at 100 presses 62 and finger 2 at 200 presses 29.
		// Lifting finger 0 releases nothing. Lifting index 1, now finger 2, releases 29, and the
		// cancel releases 62, which finger 1 still holds.
		MotionEvent[] events = { event(MotionEvent.ACTION_DOWN, new int[] { 0 }, 20),
				event(MotionEvent.ACTION_POINTER_DOWN | 1 << 8, new int[] { 0, 1 }, 20, 100),
				event(MotionEvent.ACTION_POINTER_DOWN | 2 << 8, new int[] { 0, 1, 2 }, 20, 100, 200),
				// The first finger lifts, so the others move down one index.
				event(MotionEvent.ACTION_POINTER_UP, new int[] { 0, 1, 2 }, 20, 100, 200),
				event(MotionEvent.ACTION_POINTER_UP | 1 << 8, new int[] { 1, 2 }, 100, 200),
				event(MotionEvent.ACTION_CANCEL, new int[] { 1 }, 100) };
		for (MotionEvent motionEvent : events) {
			multiplayer.handleTouch(motionEvent);
			GameTestSupport.idle();
		}
		assertEquals(Arrays.asList("input 0 0 62 1 0", "input 0 0 29 1 0", "input 0 0 29 1 1", "input 0 0 62 1 1"),
				GameTestSupport.log("engine"));
	}
}
