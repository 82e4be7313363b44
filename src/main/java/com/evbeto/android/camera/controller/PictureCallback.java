/*
 * Receives raw bytes with their controller, and is accepted by
 * CameraController.setPreviewCallback.
 */
package com.evbeto.android.camera.controller;

public interface PictureCallback {
    void onPictureTaken(byte[] data, CameraController camera);
}
