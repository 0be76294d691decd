/*
 * Drives GamepadSupported9 under Robolectric. Each test writes settings, launches the activity,
 * then presses back, clicks exit dialog buttons or posts message codes to its static
 * messageHandler. It then compares what reached the chartboost, admob, engine and umeng log tags.
 * Every helper idles the main looper after acting, so posted work has run before the asserts.
 * ShadowLog is cleared between phases, so each assert sees only its own phase.
 */
package com.obdelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

/**
 * The online settings, the engine's ad messages, the exit flow and the lifecycle, read from the
 * stand-ins' logs.
 */
@RunWith(RobolectricTestRunner.class)
public class AdFlowTest {
	/**
	 * Log text the chartboost a_2 class writes for its more-apps and interstitial screens; AdMob's
	 * InterstitialAd logs the same "show interstitial" under the admob tag.
	 */
	private static final String MORE_APPS = "show more apps";
	private static final String INTERSTITIAL = "show interstitial";

	/**
	 * Only the key-down event is dispatched, with no key-up.
	 */
	private static void pressBack(GamepadSupported9 activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		GameTestSupport.idle();
	}

	/**
	 * Works on the dialog held in the static exitDialog, so pressBack must have opened it first.
	 */
	private static void click(int button) {
		GamepadSupported9.exitDialog.getButton(button).performClick();
		GameTestSupport.idle();
	}

	private static void send(int what) {
		GamepadSupported9.messageHandler.sendEmptyMessage(what);
		GameTestSupport.idle();
	}

	@Test
	public void settingsPickTheStartAd() {
		// With start set to " 1 ", padding included, the launch shows a Chartboost interstitial,
		// logged before Chartboost's own start call. AdMob logs only the banner load, so the
		// middle and end values here fire no AdMob ad at launch.
		GameTestSupport.start("start", " 1 ", "middle", "", "end", " ");
		assertEquals(Arrays.asList(INTERSTITIAL, "start"), GameTestSupport.log("chartboost"));
		assertEquals(Arrays.asList("load banner"), GameTestSupport.log("admob"));
		ShadowLog.clear();

		// Settings written earlier in this test stay in the preferences file; only start changes,
		// to 2, which selects the more-apps screen.
		GameTestSupport.start("start", "2");
		assertEquals(Arrays.asList(MORE_APPS, "start"), GameTestSupport.log("chartboost"));
	}

	@Test(expected = NumberFormatException.class)
	public void aSettingThatIsNoNumberMakesTheLaunchThrow() {
		// The test passes only if the non-numeric middle_pro value makes the launch throw
		// NumberFormatException.
		GameTestSupport.start("middle_pro", "often");
	}

	@Test
	public void engineMessagesShowTheAdsByChance() {
		// With middle_pro at 100 and middle at 1, each message here shows an ad: 101 shows more
		// apps, 50 a Chartboost interstitial, and 102 loads and shows an AdMob interstitial.
		GameTestSupport.launch("middle", "1", "middle_pro", "100");
		send(101);
		send(50);
		assertEquals(Arrays.asList(MORE_APPS, INTERSTITIAL), GameTestSupport.log("chartboost"));
		send(102);
		assertEquals(Arrays.asList("load interstitial", INTERSTITIAL), GameTestSupport.log("admob"));
		ShadowLog.clear();

		// With middle_pro at -1 the same messages show nothing on either network.
		GameTestSupport.launch("middle", "1", "middle_pro", "-1");
		send(50);
		send(102);
		assertEquals(Collections.emptyList(), GameTestSupport.log("chartboost"));
		assertEquals(Collections.emptyList(), GameTestSupport.log("admob"));
	}

	@Test
	public void backShowsTheEndAdThenTheExitDialogOnce() {
		GamepadSupported9 activity = GameTestSupport.launch();
		// With no settings written, back shows more apps before the exit dialog.
		pressBack(activity);
		assertEquals(Arrays.asList(MORE_APPS), GameTestSupport.log("chartboost"));
		AlertDialog dialog = GamepadSupported9.exitDialog;
		assertTrue(dialog.isShowing());
		click(AlertDialog.BUTTON_NEUTRAL);
		assertFalse(dialog.isShowing());
		// After the neutral button closes the dialog, message 101 must not open it again.
		send(101);
		assertFalse(dialog.isShowing());

		// A fresh activity with end set to 0 takes its back ad from AdMob instead, loaded and
		// shown before the dialog opens.
		activity = GameTestSupport.launch("end", "0");
		pressBack(activity);
		assertEquals(Arrays.asList("load interstitial", INTERSTITIAL), GameTestSupport.log("admob"));
		assertTrue(GamepadSupported9.exitDialog.isShowing());
	}

	@Test
	public void exitDialogButtons() {
		GamepadSupported9 activity = GameTestSupport.launch();
		pressBack(activity);
		ShadowLog.clear();
		click(AlertDialog.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(MORE_APPS), GameTestSupport.log("chartboost"));
		assertFalse(GamepadSupported9.exitDialog.isShowing());

		// Back on the same activity opens the dialog again for the negative button, which finishes
		// the activity and calls the engine's exit.
		pressBack(activity);
		click(AlertDialog.BUTTON_NEGATIVE);
		assertTrue(activity.isFinishing());
		assertTrue(GameTestSupport.log("engine").contains("exit"));
	}

	@Test
	public void adFailuresFallBackToTheOtherNetwork() {
		GamepadSupported9 activity = GameTestSupport.launch();
		// c() and f() are the listener's failure callbacks, and each should lead to one AdMob
		// interstitial load. An AdMob failure, sent here with a null ad and error code, leads to a
		// Chartboost interstitial.
		activity.chartboostListener.c();
		activity.chartboostListener.f();
		assertEquals(2, Collections.frequency(GameTestSupport.log("admob"), "load interstitial"));
		activity.onFailedToReceiveAd(null, null);
		assertEquals(Arrays.asList(INTERSTITIAL), GameTestSupport.log("chartboost"));
	}

	@Test
	public void lifecycleReachesTheEngineAnalyticsAndChartboost() {
		ActivityController<GamepadSupported9> controller = Robolectric.buildActivity(GamepadSupported9.class).setup();
		// setup() runs create through resume; only the first chartboost line is checked, because
		// the start ad may log after it.
		assertEquals(Arrays.asList("start"), GameTestSupport.log("chartboost").subList(0, 1));
		ShadowLog.clear();
		// Each pause and resume reaches both the engine and Umeng in order, while Chartboost only
		// sees stop and destroy.
		controller.pause().resume().pause().stop().destroy();
		assertEquals(Arrays.asList("pause", "resume", "pause"), GameTestSupport.log("engine"));
		assertEquals(Arrays.asList("pause", "resume", "pause"), GameTestSupport.log("umeng"));
		assertEquals(Arrays.asList("stop", "destroy"), GameTestSupport.log("chartboost"));
	}
}
