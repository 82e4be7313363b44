/*
 * Adapts the platform camera's autofocus event to the controller-level AutoFocusCallback: only the
 * success flag is passed on, the Camera argument is dropped, and a null callback turns the event
 * into a no-op.
 */
package com.evbeto.android.camera.legacy;

import android.hardware.Camera;

import com.evbeto.android.camera.controller.AutoFocusCallback;

final class AutoFocusAdapter implements Camera.AutoFocusCallback {
    final LegacyCamera owner;
    final AutoFocusCallback callback;

    AutoFocusAdapter(LegacyCamera owner, AutoFocusCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onAutoFocus(boolean success, Camera camera) {
        if (this.callback != null) {
            this.callback.onAutoFocus(success);
        }

    }
}
