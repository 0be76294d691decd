/*
 * Each test launches the game, takes the static timedHandler and posts to it directly. It then
 * idles the main looper and reads the engine log to see which callbacks ran.
 */
package com.obdelia;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The game clock: GamepadSupported9's TimedHandler, as the engine reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockTest {
	private GamepadSupported9.TimedHandler clock;

	@Before
	public void launch() {
		GameTestSupport.launch();
		clock = GamepadSupported9.timedHandler;
	}

	@Test
	public void immediateRequestsRunOneTick() {
		// Two immediate requests made before the looper runs still give a single tick.
		clock.schedule(0);
		clock.schedule(0);
		GameTestSupport.idle();
		assertEquals(Arrays.asList("tick"), GameTestSupport.log("engine"));
	}

	@Test
	public void cancelDropsTheWaitingTick() {
		clock.schedule(0);
		clock.cancel();
		GameTestSupport.idle();
		assertEquals(Collections.emptyList(), GameTestSupport.log("engine"));
	}

	@Test
	public void message3CallsTheEnginesW() {
		clock.sendEmptyMessage(3);
		GameTestSupport.idle();
		assertEquals(Arrays.asList("w"), GameTestSupport.log("engine"));
	}

	@Test
	public void onlyTheNewestWaitingGestureIsDelivered() {
		for (int x = 1; x <= 3; x++) {
			// Each of three pending move gestures (last field 2), x 1 to 3, is put at the front of
			// the queue; only the last, x 3, may reach the engine.
			new KeyEventMessage(x, 0, 0, 0, 2).sendAtFront(clock);
		}
		GameTestSupport.idle();
		assertEquals(Arrays.asList("input 3 0 0 0 2"), GameTestSupport.log("engine"));
	}
}
