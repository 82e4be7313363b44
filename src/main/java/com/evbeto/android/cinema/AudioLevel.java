/*
 * Draws a live audio level meter from one of two sources, a MediaRecorder or an AudioMonitor.
 * Setting one source clears the other and restarts a 30 ms poll chain, which LevelPoller or
 * MonitorPoller carry through a Handler. Each poll feeds setAmplitude, which keeps the raw level
 * for the bar and a decaying peak for the marker, then invalidates the view. onDraw scales both
 * against 32767 and cuts them from the meter bitmap, then adds dB labels. The Handler is created
 * on the constructing thread, so polls run on that thread.
 */
package com.evbeto.android.cinema;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.evbeto.android.corecamera.VersionChecks;

public class AudioLevel extends View {

	MediaRecorder recorder;

	private Handler handler;

	private static int meterAlpha = 0x88;

	private Paint greenPaint;

	private Bitmap meterBitmap;

	private Rect meterSourceRect;

	private Rect meterDestRect;

	private Paint textPaint;

	private Paint linePaint;

	/**
	 * Last raw level, drawn as the bar.
	 */
	private int amplitude;

	/**
	 * Full scale for both bar and marker; every width is a fraction of this.
	 */
	private int maxAmplitude;

	/**
	 * Decaying peak, kept as a double so small per-poll decays are not lost to rounding.
	 */
	private double smoothedLevel;

	/**
	 * Time of the last setAmplitude call; the peak decay is measured from it.
	 */
	private long lastUpdateNanos;

	/**
	 * Integer copy of smoothedLevel, drawn as the peak marker.
	 */
	private int displayAmplitude;

	private Paint peakPaint;

	private Paint shadowPaint;

	private Rect peakSourceRect;

	private Rect peakDestRect;

	private int peakWidth;

	AudioMonitor monitor;

	public AudioLevel(Context context) {
		super(context);
		initPaints();
	}

	public AudioLevel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaints();
	}

	public AudioLevel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaints();
	}

	private void initPaints() {
		handler = new Handler();

		maxAmplitude = 32767;
		amplitude = 0;
		displayAmplitude = 0;
		smoothedLevel = 0;
		this.recorder = null;

		greenPaint = new Paint();
		greenPaint.setColor(Color.GREEN);
		greenPaint.setStyle(Paint.Style.FILL);

		textPaint = new Paint();
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Align.CENTER);
		textPaint.setShadowLayer(3, 0, 0, Color.BLACK);
		textPaint.setAntiAlias(true);

		linePaint = new Paint();
		linePaint.setColor(Color.WHITE);
		linePaint.setStyle(Style.STROKE);
		linePaint.setStrokeWidth(1);

		shadowPaint = new Paint();
		shadowPaint.setColor(Color.BLACK);
		shadowPaint.setAlpha(meterAlpha);
		shadowPaint.setStyle(Paint.Style.FILL);

		meterBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.audio_meter);
		meterSourceRect = new Rect(0, 0, meterBitmap.getWidth(),
				meterBitmap.getHeight());
		meterDestRect = new Rect();

		peakSourceRect = new Rect(0, 0, meterBitmap.getWidth(),
				meterBitmap.getHeight());
		peakDestRect = new Rect();

		peakWidth = VersionChecks.dpToPx(1.0F, getResources());

		lastUpdateNanos = System.nanoTime();

	}

	private void setAmplitude(int amplitude) {
		this.amplitude = amplitude;
		// A level above the shown peak resets the peak to it; otherwise the peak decays by the
		// time elapsed.
		if (amplitude > displayAmplitude) {
			smoothedLevel = amplitude;

		} else {
			// peak marker falls off at 15 dB per second
			double deltaSec = ((double) (System.nanoTime() - lastUpdateNanos)) / 1000000000.0;
			// Equal to smoothedLevel × 10^(−1.5·deltaSec): after a 30 ms poll the peak keeps
			// 10^−0.045 ≈ 0.90 of its value, and after one second about 3 %. A peak of 0 stays 0,
			// since log10(0) is negative infinity.
			smoothedLevel = Math.pow(10.0,
					(Math.log10(smoothedLevel) * 10.0 - deltaSec * 15.0) / 10.0);

		}
		displayAmplitude = (int) (smoothedLevel);
		// The timestamp is taken after the update, so the next decay covers only the time since
		// this call.
		lastUpdateNanos = System.nanoTime();
		invalidate();
	}

	private void drawLabel(Canvas canvas, float relx, String label) {
		// Labels at the left and right edges align inward so their text stays inside the view; all
		// others centre on their position.
		if (relx == 0) {
			textPaint.setTextAlign(Align.LEFT);
		} else if (relx == 1) {
			textPaint.setTextAlign(Align.RIGHT);
		} else {
			textPaint.setTextAlign(Align.CENTER);
		}
		float x = 0;
		// The right-edge label and tick are inset by the text stroke width; for example relx 0.5
		// in a 600 px view gives x = 300.
		if (relx == 1.0) {
			x = getWidth() - textPaint.getStrokeWidth();
		} else {
			x = relx * getWidth();
		}
		canvas.drawText(label, x, getHeight(), textPaint);
		canvas.drawLine(x, getHeight() / 2, x, getHeight() / 3, linePaint);
	}

	/**
	 * Reads one level from whichever source is set, recorder first, and schedules the next read 30
	 * ms later. The poller checks its source again when it runs, so clearing the source ends the
	 * chain.
	 */
	final void pollLevel() {
		if (recorder != null) {
			try {
				// Any exception from getMaxAmplitude is ignored, leaving the previous values, and
				// polling continues.
				setAmplitude(recorder.getMaxAmplitude());
			} catch (Exception ex) {
			}

			// call again only if recorder exists
			if (recorder != null) {
				handler.postDelayed(new LevelPoller(this), 30);
			}
		} else if (monitor != null) {
			setAmplitude(monitor.getLevel());

			if (monitor != null) {
				handler.postDelayed(new MonitorPoller(this), 30);
			}
		}

	}

	/**
	 * A non-null recorder first clears the monitor; passing null only clears the field, and the
	 * pending poller then stops at its next run.
	 */
	public final void setRecorder(MediaRecorder recorder) {
		if (recorder != null) {
			setMonitor(null);
		}

		this.recorder = recorder;

		if (this.recorder != null) {
			// A chain still pending from an earlier source ends here, so one chain polls.
			handler.removeCallbacksAndMessages(null);
			pollLevel();
		}
	}

	/**
	 * Mirror of setRecorder: a non-null monitor clears the recorder before polling starts.
	 */
	public final void setMonitor(AudioMonitor monitor) {
		if (monitor != null) {
			setRecorder(null);
		}

		this.monitor = monitor;

		if (this.monitor != null) {
			handler.removeCallbacksAndMessages(null);
			pollLevel();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Text size is a third of the view height; the bar and marker fill the top third and
		// labels sit on the bottom edge.
		textPaint.setTextSize(getHeight() / 3.0f);

		Math.log10(amplitude / maxAmplitude);
		// Bar width is proportional to amplitude: 16384 in a 600 px view gives 600 × 16384 / 32767
		// ≈ 300 px, and the same fraction of the bitmap width is stretched into it.
		meterSourceRect.right = (int) ((float) meterBitmap.getWidth()
				* (float) amplitude / (float) maxAmplitude);
		meterDestRect.right = (int) ((float) getWidth() * (float) amplitude / (float) maxAmplitude);
		meterDestRect.bottom = getHeight() / 3;
		canvas.drawBitmap(meterBitmap, meterSourceRect, meterDestRect,
				greenPaint);

		// The peak marker is a one-pixel bitmap column at the peak's fraction, drawn peakWidth (1
		// dp) wide.
		peakSourceRect.left = (int) ((float) meterBitmap.getWidth()
				* (float) displayAmplitude / (float) maxAmplitude);
		peakSourceRect.right = peakSourceRect.left + 1;
		peakDestRect.left = (int) ((float) getWidth() * (float) displayAmplitude / (float) maxAmplitude);
		peakDestRect.right = peakDestRect.left + peakWidth;
		peakDestRect.bottom = getHeight() / 3;
		canvas.drawBitmap(meterBitmap, peakSourceRect, peakDestRect,
				greenPaint);

		// Labels sit at sixths of the width, while the bar itself is linear in amplitude.
		drawLabel(canvas, 0, "-∞");
		drawLabel(canvas, 1.0f / 6.0f, "20");
		drawLabel(canvas, 2.0f / 6.0f, "10");
		drawLabel(canvas, 0.5f, "7");
		drawLabel(canvas, 4.0f / 6.0f, "5");
		drawLabel(canvas, 5.0f / 6.0f, "3");
		drawLabel(canvas, 1.0f, "dB 0");

	}

}
