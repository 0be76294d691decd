/*
 * Feeds single-finger MotionEvents through dispatchTouchEvent. It checks the engine's input line
 * (x, y, key code, action, pressed) and which stick image is visible. Positions come from the
 * Oncoming touchArea and from the display size read in launch(). The Multiplayer hand flags are
 * static, so reset() clears them after each test to keep them from leaking into later tests.
 */
package com.obdelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * Touches given to the activity as Android gives them: the stick, the buttons and the gestures.
 */
@RunWith(RobolectricTestRunner.class)
public class InputTest {
	private GamepadSupported9 activity;
	private Oncoming oncoming;
	/**
	 * Display size in pixels, from which the button test places its touches.
	 */
	private int width;
	private int height;

	@Before
	public void launch() {
		activity = GameTestSupport.launch();
		oncoming = GamepadSupported9.oncoming;
		Display display = activity.getWindowManager().getDefaultDisplay();
		width = display.getWidth();
		height = display.getHeight();
	}

	@After
	public void reset() {
		Multiplayer.leftHanded = false;
		Multiplayer.rightHanded = false;
	}

	private void touch(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		activity.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		// Past the 100 ms delay of the stick's key messages
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * Exactly one of the nine stick images may be VISIBLE; each of the others must be INVISIBLE.
	 */
	private void assertOnlyVisible(View shown) {
		View[] images = { oncoming.centerStick, oncoming.upStick, oncoming.downStick, oncoming.leftStick,
				oncoming.rightStick, oncoming.upLeftStick, oncoming.upRightStick, oncoming.downLeftStick,
				oncoming.downRightStick };
		for (View image : images) {
			assertEquals(image == shown ? View.VISIBLE : View.INVISIBLE, image.getVisibility());
		}
	}

	@Test
	public void stickPressesChangesAndReleasesTheDirection() {
		int centerX = oncoming.touchArea.centerX();
		int centerY = oncoming.touchArea.centerY();
		// A touch 4 px inside the top edge falls in the up slice and presses key 19. In these
		// lines key events carry action 1, and the last number is 0 on press and 1 on release.
		touch(MotionEvent.ACTION_DOWN, centerX, oncoming.touchArea.top + 4);
		assertEquals(Arrays.asList("input 0 0 19 1 0"), GameTestSupport.log("engine"));
		assertOnlyVisible(oncoming.upStick);

		// Sliding to the right edge releases up (19) before pressing right (22), in that order.
		touch(MotionEvent.ACTION_MOVE, oncoming.touchArea.right - 4, centerY);
		assertEquals(Arrays.asList("input 0 0 19 1 0", "input 0 0 19 1 1", "input 0 0 22 1 0"),
				GameTestSupport.log("engine"));
		assertOnlyVisible(oncoming.rightStick);

		// Lifting releases right and brings back the center image.
		touch(MotionEvent.ACTION_UP, oncoming.touchArea.right - 4, centerY);
		assertTrue(GameTestSupport.log("engine").contains("input 0 0 22 1 1"));
		assertOnlyVisible(oncoming.centerStick);
	}

	@Test
	public void eachSliceOfTheStickGivesItsKey() {
		int centerX = oncoming.touchArea.centerX();
		int centerY = oncoming.touchArea.centerY();
		// Each row holds x, y and the expected key: the bottom edge gives 20 and the left edge
		// gives 21.
		int[][] pushes = { { centerX, oncoming.touchArea.bottom - 4, 20 }, { oncoming.touchArea.left + 4, centerY, 21 } };
		View[] images = { oncoming.downStick, oncoming.leftStick };
		for (int i = 0; i < pushes.length; i++) {
			touch(MotionEvent.ACTION_DOWN, pushes[i][0], pushes[i][1]);
			assertEquals("input 0 0 " + pushes[i][2] + " 1 0", GameTestSupport.log("engine").get(0));
			assertOnlyVisible(images[i]);
			touch(MotionEvent.ACTION_UP, pushes[i][0], pushes[i][1]);
			ShadowLog.clear();
		}
	}

	@Test
	public void aTouchInsideTheDeadZonePressesNothing() {
		// A point 2 px right and 2 px up from the center presses no key and keeps the center
		// image.
		touch(MotionEvent.ACTION_DOWN, oncoming.touchArea.centerX() + 2, oncoming.touchArea.centerY() - 2);
		assertEquals(Collections.emptyList(), GameTestSupport.log("engine"));
		assertOnlyVisible(oncoming.centerStick);
	}

	@Test
	public void buttonsSendTheirKeysDownAndUp() {
		// Buttons are placed as fractions of the display height: size 20% and margin 3%. On a 480
		// px tall display, keySize is 96 and margin 14. The first center is then 480-14-48 = 418
		// and the second 480-28-96-48 = 308.
		int keySize = (int) (height * 0.2f);
		int margin = (int) (height * 0.03f);
		int x = width - margin - keySize / 2;
		// 29 is the lower button and 47 the one above it.
		int[] keyCodes = { 29, 47 };
		int[] centersY = { height - margin - keySize / 2, height - 2 * margin - keySize - keySize / 2 };
		for (int i = 0; i < keyCodes.length; i++) {
			touch(MotionEvent.ACTION_DOWN, x, centersY[i]);
			assertEquals(Arrays.asList("input 0 0 " + keyCodes[i] + " 1 0"), GameTestSupport.log("engine"));
			touch(MotionEvent.ACTION_UP, x, centersY[i]);
			assertTrue(GameTestSupport.log("engine").contains("input 0 0 " + keyCodes[i] + " 1 1"));
			ShadowLog.clear();
		}
		// A cancelled gesture releases a held button too.
		touch(MotionEvent.ACTION_DOWN, x, centersY[0]);
		touch(MotionEvent.ACTION_CANCEL, x, centersY[0]);
		assertEquals(Arrays.asList("input 0 0 29 1 0", "input 0 0 29 1 1"), GameTestSupport.log("engine"));
	}

	@Test
	public void gesturesOutsideTheControlsReachTheEngine() {
		// A point in the upper middle, away from the stick and buttons, passes through with key 0.
		// The pressed field is 0 on down, 2 on move and 1 on up.
		int x = width / 2;
		int y = height / 4;
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_MOVE, x, y + 100);
		touch(MotionEvent.ACTION_UP, x, y + 100);
		assertEquals(Arrays.asList("input " + x + " " + y + " 0 0 0", "input " + x + " " + (y + 100) + " 0 0 2",
				"input " + x + " " + (y + 100) + " 0 0 1"), GameTestSupport.log("engine"));
	}

	@Test
	public void eitherHandFlagGivesAction2ToAFingerDown() {
		// With either static flag set, a finger down reaches the engine with action 2 instead of
		// the 0 of a plain gesture.
		Multiplayer.leftHanded = true;
		touch(MotionEvent.ACTION_DOWN, 150, 60);
		Multiplayer.leftHanded = false;
		Multiplayer.rightHanded = true;
		touch(MotionEvent.ACTION_DOWN, 150, 60);
		assertEquals(Arrays.asList("input 150 60 0 2 0", "input 150 60 0 2 0"), GameTestSupport.log("engine"));
	}
}
