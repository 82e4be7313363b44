/*
 * Handler task that continues AudioLevel's monitor poll chain only while a monitor is still set.
 */
package com.evbeto.android.cinema;

final class MonitorPoller implements Runnable {
	final AudioLevel level;

	MonitorPoller(AudioLevel level) {
		this.level = level;
	}

	@Override
	public final void run() {
		if (level.monitor != null)
			level.pollLevel();
	}

}
