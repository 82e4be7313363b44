/*
 * Plays live microphone input back through the music stream and measures its level. The
 * constructor picks an AudioRecord format the device accepts and builds a matching AudioTrack.
 * start launches MonitorLoop on a new thread, which copies each buffer from recorder to playback
 * and writes the level into fields that getLevel reads. stop only sets a flag; the loop sees it
 * after its current pass and then stops both recorder and playback.
 */
package com.evbeto.android.cinema;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.os.Process;

public final class AudioMonitor {
	AudioRecord recorder = null;
	private Thread thread = null;
	AudioTrack playback = null;
	/**
	 * Holds one read of bufferSize bytes, the device minimum; the recorder and track were created
	 * with twice that size.
	 */
	byte[] buffer;
	int bufferSize;
	/**
	 * Latest level published by MonitorLoop, half the mean absolute sample value.
	 */
	int level;
	boolean stopped = false;

	private static int[] sampleRates = { 44100, 22050, 11025, 8000 };
	private static int[] encodingFormats = { AudioFormat.ENCODING_PCM_16BIT,
			AudioFormat.ENCODING_PCM_8BIT };
	private static int[] channelConfigs = { AudioFormat.CHANNEL_IN_MONO,
			AudioFormat.CHANNEL_IN_STEREO };

	private int audioSource;

	/**
	 * Weight that MonitorLoop's exponential average keeps from its previous value.
	 */
	double smoothing = 0.2;
	private double calibration = 0.0044;
	double averageLevel = 0.0;

	public AudioMonitor(int audioSource) {
		this.audioSource = audioSource;
		// Raises the priority of the calling thread, not of the loop thread started later.
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
		initRecorder();
	}

	// Uses the first rate/encoding/channel combination the device accepts
	private void initRecorder() {
		// 4 rates × 2 encodings × 2 channel setups give up to 16 attempts, starting at 44100 Hz
		// 16-bit mono. If none initializes, recorder and playback stay null and start returns
		// false.
		for (int rate : sampleRates) {
			for (int encoding : encodingFormats) {
				for (int channel : channelConfigs) {
					try {
						int bufferSize = AudioRecord.getMinBufferSize(rate,
								channel, encoding);
						if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
							AudioRecord recorder = new AudioRecord(
									audioSource, rate, channel, encoding,
									bufferSize * 2);
							if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
								this.recorder = recorder;
								this.playback = new AudioTrack(
										AudioManager.STREAM_MUSIC, rate,
										channel == AudioFormat.CHANNEL_IN_MONO
												? AudioFormat.CHANNEL_OUT_MONO
												: AudioFormat.CHANNEL_OUT_STEREO,
										encoding, bufferSize * 2,
										AudioTrack.MODE_STREAM);
								this.playback.setPlaybackRate(rate);
								buffer = new byte[bufferSize];
								this.bufferSize = bufferSize;
								return;

							}
							// A combination the device rejects lets its recorder go.
							recorder.release();
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}
		}
	}

	/**
	 * Each successful call starts another loop thread on the same recorder and track.
	 */
	public final boolean start() {
		if (recorder != null && playback != null) {
			recorder.startRecording();
			playback.play();
			thread = new Thread(new MonitorLoop(this));
			thread.start();
			return true;
		} else {
			return false;
		}
	}

	public final int getLevel() {
		return level;
	}

	public final void stop() {
		stopped = true;
	}

}
