/*
 * A stand-by StabilizationListener that reacts to each change only by logging the new on/off state
 * at debug level under the "CameraSettingsClass" tag.
 */
package com.evbeto.android.corecamera;

import android.util.Log;

/**
 * Installed by CameraSettings until the screen sets its own listener; it only logs.
 */
final class StabilizationListenerImpl implements StabilizationListener {
    final CameraSettings settings;

    StabilizationListenerImpl(CameraSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onStabilizationChanged(boolean on) {
        Log.d("CameraSettingsClass", "stabilization: " + on);
    }
}
