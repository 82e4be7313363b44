/*
 * Passes only completed capture results on to the owning camera; partial results and failures are
 * not handled, and the callback runs on whichever handler the capture call was given.
 */
package com.evbeto.android.camera.controller.camera2;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;

/**
 * Forwards each completed capture result to its CompatCamera (faces and autofocus state).
 */
final class CaptureResultCallback extends CameraCaptureSession.CaptureCallback {
    final CompatCamera owner;

    CaptureResultCallback(CompatCamera owner) {
        this.owner = owner;
    }

    @Override
    public final void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request,
                                         TotalCaptureResult result) {
        this.owner.onCaptureResult(result);
    }
}
