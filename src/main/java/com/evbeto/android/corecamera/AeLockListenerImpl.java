/*
 * A default AeLockListener that writes every lock change to the debug log under the
 * CameraSettingsClass tag.
 */
package com.evbeto.android.corecamera;

import android.util.Log;

/**
 * Installed by CameraSettings until the screen sets its own listener; it only logs.
 */
final class AeLockListenerImpl implements AeLockListener {
    final CameraSettings settings;

    AeLockListenerImpl(CameraSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onAeLockChanged(boolean locked) {
        Log.d("CameraSettingsClass", "AE lock: " + locked);
    }
}
