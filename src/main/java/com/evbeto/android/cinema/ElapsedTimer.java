/*
 * Formats the time since start() as hours:minutes:seconds.frames. The frame part is derived from
 * the video frame rate, which is read from AppSettings once at construction.
 */
package com.evbeto.android.cinema;

import android.content.Context;

public final class ElapsedTimer {

	private long startTime;
	private int frameRate;

	public ElapsedTimer(Context context) {
		AppSettings settings = new AppSettings(context);
		frameRate = settings.getVideoFrameRate();
	}

	public final ElapsedTimer start() {
		startTime = System.currentTimeMillis();
		return this;
	}

	/**
	 * For example, 3723500 ms at 30 fps gives tt=1, mm=2, ss=3 and ms=500, so ff=15 and the text
	 * is "01:02:03.15".
	 */
	public final String getElapsedText() {
		long total = System.currentTimeMillis() - startTime;
		long ms = total % 1000;
		long tt = total / 3600000L;
		long mm = total % 3600000L / 60000L;
		long ss = total % 60000L / 1000L;
		// Fraction of the current second expressed in frames
		long ff = (long) ((ms / 1000f) * frameRate);
		return String.format("%02d:%02d:%02d.%02d", tt, mm, ss, ff);
	}
}
