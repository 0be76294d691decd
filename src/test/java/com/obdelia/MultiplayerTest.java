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

	private static MotionEvent event(int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		return MotionEvent.obtain(now, now, action, x, y, 0);
	}

	@Test
	public void aKeyIsPressedInsideItsBoundsAndReleasedOnLift() {
		GamepadSupported9 activity = GameTestSupport.launch();
		FrameLayout layout = new FrameLayout(activity);
		Multiplayer multiplayer = new Multiplayer(activity, layout, GamepadSupported9.timedHandler);
		multiplayer.start();
		Multiplayer.KeyLayout key = multiplayer.new KeyLayout(activity, 62, R.drawable.ktouch0);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(100, 100);
		params.leftMargin = 50;
		params.topMargin = 50;
		layout.addView(key, params);
		layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
		layout.layout(0, 0, 300, 300);
		multiplayer.keyLayouts.add(key);
		multiplayer.start();

		assertFalse(multiplayer.handleTouch(event(MotionEvent.ACTION_DOWN, 50, 100)));
		assertTrue(multiplayer.handleTouch(event(MotionEvent.ACTION_DOWN, 100, 100)));
		GameTestSupport.idle();
		assertTrue(multiplayer.handleTouch(event(MotionEvent.ACTION_UP, 100, 100)));
		GameTestSupport.idle();
		assertEquals(Arrays.asList("input 0 0 62 1 0", "input 0 0 62 1 1"), GameTestSupport.log("engine"));
	}
}
