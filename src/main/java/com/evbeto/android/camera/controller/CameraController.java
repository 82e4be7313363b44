package com.evbeto.android.camera.controller;

import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Common type for camera backends. Legacy, raw-capture and Camera2 controllers are all returned as
 * this type.
 */
public interface CameraController {
    void reconnect() throws IOException;
    void unlock();
    void lock();
    void release();

    /**
     * Asks the camera itself to keep the shutter quiet; true when it does, so no "shutter-sound"
     * parameter key has to be written.
     */
    boolean enableShutterSound();

    void startFaceDetection();
    void stopFaceDetection();
    void setFaceDetectionListener(FaceDetectionListener listener);

    void setPreviewCallback(PictureCallback callback);

    void startPreview();
    void stopPreview();

    /**
     * Restarts the preview so that a changed preview size takes effect.
     */
    void refreshPreview();

    void setPreviewDisplay(SurfaceHolder surfaceHolder) throws IOException;

    void autoFocus(AutoFocusCallback callback);
    void cancelAutoFocus();

    void apply(CameraParameters parameters);
    CameraParameters getParameters();
}
