/*
 * Default focus callback: it writes each reported focus area to the debug log and does nothing
 * else.
 */
package com.evbeto.android.corecamera;

import android.graphics.Rect;
import android.util.Log;

/**
 * Installed by CameraSettings until the screen sets its own callback; it only logs.
 */
final class FocusCallbackImpl implements FocusCallback {
    final CameraSettings settings;

    FocusCallbackImpl(CameraSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onFocusChanged(Rect area) {
        // A null area appears in the log as "null".
        Log.d("CameraSettingsClass", "focus area: " + area);
    }
}
