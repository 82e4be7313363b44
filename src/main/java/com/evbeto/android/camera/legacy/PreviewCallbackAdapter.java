package com.evbeto.android.camera.legacy;

import android.hardware.Camera;

import com.evbeto.android.camera.controller.PictureCallback;

/**
 * Forwards preview frames with the LegacyCamera wrapper in place of the raw Camera. Frames are
 * dropped when callback is null.
 */
final class PreviewCallbackAdapter implements Camera.PreviewCallback {
    final LegacyCamera owner;
    final PictureCallback callback;

    PreviewCallbackAdapter(LegacyCamera owner, PictureCallback callback) {
        this.owner = owner;
        this.callback = callback;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        if (this.callback != null) {
            this.callback.onPictureTaken(data, this.owner);
        }

    }
}
