/*
 * Tests AudioPlayer without the activity. It reads the private audioTrack by reflection to check
 * the format and channel count, and polls the engine log for the audio callbacks made from the
 * player's helper thread.
 */
package com.obdelia;

import static org.junit.Assert.assertEquals;

import android.media.AudioFormat;
import android.media.AudioTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

	/** Waits for the helper thread to log the engine's audio callback. */
	private static void awaitAudio(int count) throws InterruptedException {
		// Polls at most 500 times, 10 ms apart, so about 5 s. It then asserts the exact count, so
		// an extra callback fails as well.
		for (int i = 0; i < 500 && GameTestSupport.log("engine").size() < count; i++) {
			Thread.sleep(10);
		}
		assertEquals(count, GameTestSupport.log("engine").size());
	}

	/**
	 * Returns the track that the most recent start() stored in the private field.
	 */
	private static AudioTrack track(AudioPlayer player) throws ReflectiveOperationException {
		Field field = AudioPlayer.class.getDeclaredField("audioTrack");
		field.setAccessible(true);
		return (AudioTrack) field.get(player);
	}

	@Test
	public void writePlaysAndCallsTheEngineBackUntilStopped() throws Exception {
		AudioPlayer player = new AudioPlayer();
		// start returns 1 when it accepts the format: here 22050 Hz, 2 channels and 16 bits.
		assertEquals(1, player.start(22050, 2, 16, 0));
		AudioTrack track = track(player);
		assertEquals(AudioFormat.ENCODING_PCM_16BIT, track.getAudioFormat());
		assertEquals(2, track.getChannelCount());
		// Before the helper thread runs, a write still plays.
		assertEquals(4, player.write(4, new byte[4]));
		// The first write's callback shows up only once ensureRunning has started the thread; the
		// second write brings the count to two.
		player.ensureRunning();
		awaitAudio(1);

		assertEquals(4, player.write(4, new byte[4]));
		awaitAudio(2);
		player.mute();
		// While muted, write reports 0 bytes written.
		assertEquals(0, player.write(4, new byte[4]));
		player.unmute();

		player.stop();
		// After stop, the old track is left uninitialised.
		assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
	}

	@Test
	public void startTakesOnly8Or16BitsAndOneOrTwoChannels() throws Exception {
		AudioPlayer player = new AudioPlayer();
		assertEquals(1, player.start(22050, 1, 8, 0));
		assertEquals(AudioFormat.ENCODING_PCM_8BIT, track(player).getAudioFormat());
		assertEquals(1, track(player).getChannelCount());
		// 24 bits or 3 channels make start return 0.
		assertEquals(0, player.start(22050, 1, 24, 0));
		assertEquals(0, player.start(22050, 3, 16, 0));
		player.stop();
	}
}
