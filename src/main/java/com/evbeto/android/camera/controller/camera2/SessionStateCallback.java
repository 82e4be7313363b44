/*
 * Relays capture session events to CompatCamera. A configured session is passed along with this
 * callback object, which lets the owner match it to a request.
 */
package com.evbeto.android.camera.controller.camera2;

import android.hardware.camera2.CameraCaptureSession;
import android.util.Log;

/**
 * Hands a configured capture session to its CompatCamera, which keeps it only while this is the
 * session it asked for last.
 */
final class SessionStateCallback extends CameraCaptureSession.StateCallback {
    final CompatCamera owner;

    SessionStateCallback(CompatCamera owner) {
        this.owner = owner;
    }

    @Override
    public final void onConfigured(CameraCaptureSession session) {
        this.owner.onConfigured(this, session);
    }

    @Override
    public final void onConfigureFailed(CameraCaptureSession session) {
        // On failure the owner is not told at all, so it gets no session from this request.
        Log.e("CompatCamera", "Capture session configuration failed");
    }
}
