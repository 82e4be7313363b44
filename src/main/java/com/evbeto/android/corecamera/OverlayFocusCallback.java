/*
 * Passes each focus area change straight to the camera overlay, with no coordinate conversion or
 * state of its own.
 */
package com.evbeto.android.corecamera;

import android.graphics.Rect;

/**
 * The camera screen's FocusCallback: shows the touch focus area (camera coordinates) on the
 * preview overlay, and hides it when CameraSettings reports null (touch focus ended).
 */
final class OverlayFocusCallback implements FocusCallback {
	final CameraOverlay overlay;

	OverlayFocusCallback(CameraOverlay overlay) {
		this.overlay = overlay;
	}

	@Override
	public final void onFocusChanged(Rect area) {
		// A null area is passed on as is.
		overlay.setFocusArea(area);
	}
}
