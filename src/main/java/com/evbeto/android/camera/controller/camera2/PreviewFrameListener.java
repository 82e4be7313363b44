/*
 * Relays each preview ImageReader callback to CompatCamera.onPreviewFrame, passing the reader
 * rather than an image, so taking the image is left to the owner.
 */
package com.evbeto.android.camera.controller.camera2;

import android.media.ImageReader;

/**
 * Forwards each preview image of the preview reader to its CompatCamera.
 */
final class PreviewFrameListener implements ImageReader.OnImageAvailableListener {
    final CompatCamera owner;

    PreviewFrameListener(CompatCamera owner) {
        this.owner = owner;
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        this.owner.onPreviewFrame(reader);
    }
}
