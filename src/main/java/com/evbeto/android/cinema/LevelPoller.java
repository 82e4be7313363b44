/*
 * Handler task that continues AudioLevel's recorder poll chain only while a recorder is still set.
 */
package com.evbeto.android.cinema;

final class LevelPoller implements Runnable {
	final AudioLevel level;

	LevelPoller(AudioLevel level) {
		this.level = level;
	}

	@Override
	public final void run() {
		if (level.recorder != null)
			level.pollLevel();
	}
}
