/*
 * Draws the camera guides over the preview, in pixels derived from dp through the display density.
 * readPreferences sets which grid, crop guides and histogram are on, and setFocusArea supplies the
 * focus rectangle. onPictureTaken turns each preview frame into histogram counts. Every one of
 * these asks for a redraw, and onDraw paints the enabled layers in order: grid, crop guides, focus
 * area, then histogram.
 */
package com.evbeto.android.corecamera;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evbeto.android.camera.controller.CameraController;
import com.evbeto.android.camera.controller.PictureCallback;

/**
 * The view over the preview. It draws the grid and the crop guides chosen by the string
 * preferences "grid" and "crop_guides" (bit flags, "0" off), the touch focus area that the camera
 * settings report, and, while "show_histogram" is on, a luminance histogram of the preview frames
 * that the camera's preview callback delivers to it.
 * <p>
 * Grid bits: 1 centre cross, 2 rule of thirds. Crop guide bits: 1 frame of 2.39:1, 2 frame of
 * 1.85:1, 4 frame of 4:3, 8 safe area (90% of the picture).
 */
public class CameraOverlay extends View implements PictureCallback {
	/**
	 * Each bin covers 256 / 64 = 4 luminance values; for example, value 200 lands in bin 200 * 64
	 * / 256 = 50.
	 */
	private static final int HISTOGRAM_BINS = 64;
	/**
	 * The index matches the crop guide bit 1 << i, so 2.39 is bit 1, 1.85 is bit 2 and 4:3 is bit
	 * 4; bit 8 is drawn separately.
	 */
	private static final float[] CROP_RATIOS = { 2.39f, 1.85f, 4f / 3f };

	private int grid = 0;
	private int cropGuides = 0;
	private boolean showHistogram = false;
	private final int[] histogram = new int[HISTOGRAM_BINS];
	/**
	 * Largest bin of the last counted frame. 0 means there is nothing to draw, so onDraw skips the
	 * histogram until a frame has been counted.
	 */
	private int histogramMax = 0;
	private Rect focusArea;

	private final Paint linePaint = new Paint();
	private final Paint guidePaint = new Paint();
	private final Paint focusPaint = new Paint();
	private final Paint histogramBackPaint = new Paint();
	private final Paint histogramPaint = new Paint();
	/**
	 * Multiplier from dp to pixels, used for stroke widths and every fixed size in onDraw.
	 */
	private final float density;

	public CameraOverlay(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = getResources().getDisplayMetrics().density;
		linePaint.setColor(0x99FFFFFF);
		linePaint.setStrokeWidth(density);
		guidePaint.setColor(0xCCFFD600);
		guidePaint.setStyle(Paint.Style.STROKE);
		guidePaint.setStrokeWidth(density);
		focusPaint.setColor(0xFF00E676);
		focusPaint.setStyle(Paint.Style.STROKE);
		focusPaint.setStrokeWidth(2 * density);
		histogramBackPaint.setColor(0x80000000);
		histogramPaint.setColor(0xDDFFFFFF);
	}

	public final int getGrid() {
		return grid;
	}

	public final int getCropGuides() {
		return cropGuides;
	}

	public final boolean isHistogramShown() {
		return showHistogram;
	}

	/**
	 * Takes over "grid", "crop_guides" and "show_histogram" from the preferences.
	 */
	public final void readPreferences(SharedPreferences preferences) {
		// The values are stored as strings, so they are parsed to ints here.
		grid = Integer.parseInt(preferences.getString("grid", "0"));
		cropGuides = Integer.parseInt(preferences.getString("crop_guides", "0"));
		showHistogram = preferences.getBoolean("show_histogram", false);
		if (!showHistogram) {
			// Zeroing the max hides the old histogram, so turning it back on shows nothing until a
			// new frame arrives.
			histogramMax = 0;
		}
		invalidate();
	}

	/**
	 * The touch focus area as FocusCallback reports it, in camera coordinates
	 * (-focusScale..focusScale on both axes, over the whole preview); null hides it.
	 */
	public final void setFocusArea(Rect area) {
		focusArea = area;
		invalidate();
	}

	/**
	 * A preview frame: its first two thirds are the luminance plane (NV21 and YV12 alike), which
	 * is sampled into the histogram.
	 */
	@Override
	public final void onPictureTaken(byte[] data, CameraController camera) {
		if (!showHistogram || data == null) {
			return;
		}
		// Both formats use 12 bits per pixel with a full-size Y plane first; for example, 640x480
		// gives 460800 bytes, of which 307200 are luminance.
		int luminanceLength = data.length * 2 / 3;
		// Counts go into a fresh local array and are copied into histogram only once the frame is
		// fully sampled.
		int[] bins = new int[HISTOGRAM_BINS];
		// Only every 16th luminance byte is read; the 640x480 frame gives 307200 / 16 = 19200
		// samples.
		for (int i = 0; i < luminanceLength; i += 16) {
			// & 0xFF turns the signed byte into 0..255, so byte -1 becomes 255 and goes to bin 63.
			bins[(data[i] & 0xFF) * HISTOGRAM_BINS / 256]++;
		}
		int max = 0;
		for (int i = 0; i < HISTOGRAM_BINS; i++) {
			histogram[i] = bins[i];
			max = Math.max(max, bins[i]);
		}
		histogramMax = max;
		// postInvalidate, unlike invalidate, may be called from outside the UI thread.
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();

		if ((grid & 1) != 0) {
			// Centre cross with arms 16 dp long in each direction from the view centre.
			canvas.drawLine(width / 2f - 16 * density, height / 2f, width / 2f + 16 * density, height / 2f, linePaint);
			canvas.drawLine(width / 2f, height / 2f - 16 * density, width / 2f, height / 2f + 16 * density, linePaint);
		}
		if ((grid & 2) != 0) {
			for (int i = 1; i < 3; i++) {
				// Lines at one and two thirds of the width and height.
				canvas.drawLine(width * i / 3f, 0, width * i / 3f, height, linePaint);
				canvas.drawLine(0, height * i / 3f, width, height * i / 3f, linePaint);
			}
		}

		for (int i = 0; i < CROP_RATIOS.length; i++) {
			if ((cropGuides & (1 << i)) != 0) {
				canvas.drawRect(fitRatio(CROP_RATIOS[i], width, height), guidePaint);
			}
		}
		if ((cropGuides & 8) != 0) {
			// A 5% inset on every side leaves 90% of each dimension.
			canvas.drawRect(width * 0.05f, height * 0.05f, width * 0.95f, height * 0.95f, guidePaint);
		}

		if (focusArea != null) {
			// Maps camera coordinates -1000..1000 onto 0..width (or height): view = (c + 1000) *
			// size / 2000. For example, left -500 on a 1080-wide view gives 500 * 1080 / 2000 =
			// 270.
			float scale = 2f * ExtendedCameraHelper.focusScale;
			float offset = ExtendedCameraHelper.focusScale;
			canvas.drawRect((focusArea.left + offset) * width / scale, (focusArea.top + offset) * height / scale,
					(focusArea.right + offset) * width / scale, (focusArea.bottom + offset) * height / scale, focusPaint);
		}

		if (showHistogram && histogramMax > 0) {
			float boxWidth = 128 * density;
			float boxHeight = 64 * density;
			float left = 8 * density;
			// The box is 128x64 dp, set 8 dp in from the bottom-left corner.
			float bottom = height - 8 * density;
			canvas.drawRect(left, bottom - boxHeight, left + boxWidth, bottom, histogramBackPaint);
			float barWidth = boxWidth / HISTOGRAM_BINS;
			for (int i = 0; i < HISTOGRAM_BINS; i++) {
				// Bars are scaled so the fullest bin fills the box height.
				float barHeight = boxHeight * histogram[i] / histogramMax;
				canvas.drawRect(left + i * barWidth, bottom - barHeight, left + (i + 1) * barWidth, bottom, histogramPaint);
			}
		}
	}

	/**
	 * The largest centred frame of the given aspect ratio inside the view.
	 */
	private static RectF fitRatio(float ratio, int width, int height) {
		float frameWidth = width;
		// Tries the full width first. On a 1080x1920 view at 2.39, the height is 1080 / 2.39 ≈
		// 452, so it fits with top ≈ 734. On 1920x1080 at 4:3, the height would be 1440, so it is
		// capped to 1080 with width 1440 and left 240.
		float frameHeight = width / ratio;
		if (frameHeight > height) {
			frameHeight = height;
			frameWidth = height * ratio;
		}
		float left = (width - frameWidth) / 2;
		float top = (height - frameHeight) / 2;
		return new RectF(left, top, left + frameWidth, top + frameHeight);
	}
}
