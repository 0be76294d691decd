package com.obdelia;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;

import com.cocos2dx.lib.l;

/**
 * Streams PCM to an AudioTrack. After each write, a helper thread with its own Looper runs l.b().
 */
public final class AudioPlayer {
	private AudioTrack audioTrack;
	private volatile Handler handler;
	private boolean muted = false;
	private Thread playThread;

	private final class ClearTask implements Runnable {
		@Override
		public final void run() {
			l.b();
		}
	}

	/**
	 * sampleBits selects the sample width: 8 gives PCM 8-bit and 16 gives PCM 16-bit. channel 1 is
	 * mono and 2 is stereo. Any other value returns 0. sampleRate is the rate in Hz.
	 */
	public final int start(int sampleRate, int channel, int sampleBits, int size) {
		int format = AudioFormat.ENCODING_PCM_16BIT;
		int channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		int playSucceed = 1;
		if (this.audioTrack != null) {
			this.audioTrack.stop();
			this.audioTrack.release();
			this.audioTrack = null;
		}
		switch (sampleBits) {
		case 8:
			format = AudioFormat.ENCODING_PCM_8BIT;
			break;
		case 16:
			format = AudioFormat.ENCODING_PCM_16BIT;
			break;
		default:
			return 0;
		}
		switch (channel) {
		case 1:
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			break;
		case 2:
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			break;
		default:
			return 0;
		}
		int buffSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, format);
		// The buffer is raised to the platform minimum, because AudioTrack rejects smaller
		// streaming buffers.
		if (size < buffSize) {
			size = buffSize;
		}
		this.audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, format, size, AudioTrack.MODE_STREAM);
		// A track that initialized is in the initialized state; any other state means
		// creation failed, and 0 is returned.
		if (this.audioTrack.getState() != AudioTrack.STATE_INITIALIZED) {
			this.audioTrack.release();
			this.audioTrack = null;
			playSucceed = 0;
		} else {
			this.audioTrack.play();
			// A new helper thread replaces the old one, whose Looper is quit.
			if (this.handler != null) {
				this.handler.getLooper().quit();
				this.handler = null;
			}
			playThread = new Thread() {
				@Override
				public final void run() {
					Looper.prepare();
					AudioPlayer.this.handler = new Handler();
					l.b();
					Looper.loop();
				}
			};
		}
		return playSucceed;
	}

	/**
	 * Writes only while playing. It returns 0 when muted or not playing.
	 */
	public final int write(int bytes, byte[] buff) {
		int playedBytes;
		if (this.muted) {
			playedBytes = 0;
		} else if (this.audioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
			playedBytes = this.audioTrack.write(buff, 0, bytes);
		} else {
			playedBytes = 0;
		}
		if (!this.muted) {
			postClearTask();
		} else {
			playedBytes = 0;
		}
		return playedBytes;
	}


	/**
	 * Starts the helper thread on the first call. Later calls post another clear task to its
	 * handler.
	 */
	public final void ensureRunning() {
		if (!this.playThread.isAlive()) {
			this.playThread.start();
			return;
		}
		postClearTask();
	}

	/**
	 * Posts a clear task to the helper thread. Until the thread has its handler, its own first l.b()
	 * stands for this post.
	 */
	private void postClearTask() {
		Handler handler = this.handler;
		if (handler != null) {
			handler.post(new ClearTask());
		}
	}

	public final void stop() {
		if (this.audioTrack != null) {
			this.audioTrack.stop();
			this.audioTrack.release();
		}
		this.audioTrack = null;
	}

	public final void mute() {
		this.muted = true;
	}

	public final void unmute() {
		this.muted = false;
	}
}
