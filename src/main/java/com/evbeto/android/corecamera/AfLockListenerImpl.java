/*
 * A default AfLockListener that writes every lock change to the debug log, under the same tag as
 * the AE listener.
 */
package com.evbeto.android.corecamera;

import android.util.Log;

/**
 * Installed by CameraSettings until the screen sets its own listener; it only logs.
 */
final class AfLockListenerImpl implements AfLockListener {
    final CameraSettings settings;

    AfLockListenerImpl(CameraSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onAfLockChanged(boolean locked) {
        Log.d("CameraSettingsClass", "AWB lock: " + locked);
    }
}
