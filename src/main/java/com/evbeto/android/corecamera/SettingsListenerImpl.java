/*
 * A stand-by SettingsListener whose only reaction to a change is a debug log line under the
 * "CameraSettingsClass" tag.
 */
package com.evbeto.android.corecamera;

import android.util.Log;

/**
 * Installed by CameraSettings until the screen sets its own listener; it only logs.
 */
final class SettingsListenerImpl implements SettingsListener {
    final CameraSettings settings;

    SettingsListenerImpl(CameraSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onSettingsChanged() {
        Log.d("CameraSettingsClass", "settings changed");
    }
}
