/*
 * Body of AudioMonitor's background thread: it reads a buffer, plays it back, computes and
 * publishes its level, and repeats until stop sets the flag, then stops recorder and playback.
 */
package com.evbeto.android.cinema;

import android.util.Log;

final class MonitorLoop implements Runnable {
	final AudioMonitor monitor;

	MonitorLoop(AudioMonitor monitor) {
		this.monitor = monitor;
	}

	@Override
	public final void run() {
		while (!monitor.stopped) {
			try {
				monitor.recorder.read(monitor.buffer, 0, monitor.bufferSize);
				monitor.playback.write(monitor.buffer, 0, monitor.buffer.length);
				byte[] buffer = monitor.buffer;

				double level = 0.0;

				// mean absolute value of the 16-bit samples
				for (int i = 0; i < buffer.length; i += 2) {

					// Little-endian 16-bit sample where the signed high byte carries the sign; for
					// example the bytes 0x00, 0x80 give -32768.
					int value = buffer[i + 1] << 8 | (buffer[i] & 0xFF);
					level += Math.abs(value);
				}
				level /= buffer.length / 2;

				// exponential smoothing of the level
				monitor.averageLevel = monitor.smoothing * monitor.averageLevel
						+ (1 - monitor.smoothing) * level;
				Log.d("MONITOR",
						"A: " + level + " DB: "
								+ (monitor.averageLevel > 0 ? 20
										* Math.log10(monitor.averageLevel
												/ 65536.0) : -20));
				// Halved, so a full-scale mean of 32768 publishes 16384.
				monitor.level = (int) (level / 2);
			} catch (Throwable ex) {
				ex.printStackTrace();
			}
		}

		this.monitor.recorder.stop();
		this.monitor.playback.stop();

	}

}
