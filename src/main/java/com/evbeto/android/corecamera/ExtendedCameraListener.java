/*
 * Carries the ExtendedCameraHelper's focus area changes to the CameraSettings focusListener, which
 * then tells the screen or the default logger.
 */
package com.evbeto.android.corecamera;

import android.graphics.Rect;

/**
 * Hands what the ExtendedCameraHelper sets back to its CameraSettings: a new focus area reaches
 * the settings' focus callback.
 */
final class ExtendedCameraListener {
    final CameraSettings settings;

    ExtendedCameraListener(CameraSettings settings) {
        this.settings = settings;
    }

    final void onFocusAreaChanged(Rect area) {
        // The area is passed unchanged, in camera coordinates.
        settings.focusListener.onFocusChanged(area);
    }
}
