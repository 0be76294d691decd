/*
 * Launches the game and inspects the result. The engine's init line must carry the display size.
 * The root FrameLayout must hold, in order, the banner and then the mode 0 game view, with nine
 * stick images and two buttons among its children.
 */
package com.obdelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.google.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startOpensTheGameScreenWithItsControls() {
		GamepadSupported9 activity = GameTestSupport.start();
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		// The engine gets the display's full pixel size; a 480x800 display, for example, must log
		// "init 480x800".
		assertTrue(GameTestSupport.log("engine").contains("init " + metrics.widthPixels + "x" + metrics.heightPixels));

		FrameLayout root = activity.rootLayout;
		List<Class<?>> kinds = new ArrayList<Class<?>>();
		for (int i = 0; i < root.getChildCount(); i++) {
			kinds.add(root.getChildAt(i).getClass());
		}
		assertEquals(AdView.class, kinds.get(0));
		// The banner is the first child, at 80% alpha.
		assertEquals(0.8f, root.getChildAt(0).getAlpha(), 0.001f);
		assertEquals(BlastThrough.class, kinds.get(1));
		assertEquals(9, Collections.frequency(kinds, Oncoming.StickLayout.class));
		assertEquals(2, Collections.frequency(kinds, Oncoming.KeyLayout.class));
		// With no settings written, the launch loads the banner and loads and shows an AdMob
		// interstitial.
		assertEquals(Arrays.asList("load banner", "load interstitial", "show interstitial"),
				GameTestSupport.log("admob"));
	}

	@Test
	public void otherModesGiveTheExplorationView() {
		GamepadSupported9 activity = GameTestSupport.launch();
		// A mode other than 0 builds the Exploration view; the test checks only that it was
		// attached to rootLayout.
		activity.createGameView(1);
		assertEquals(activity.rootLayout, GamepadSupported9.explorationView.getParent());
	}
}
