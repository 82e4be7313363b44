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

    boolean enableShutterSound();

    void startFaceDetection();
    void stopFaceDetection();
    void setFaceDetectionListener(FaceDetectionListener c);

    void setPreviewCallback(PictureCallback callback);

    void startPreview();
    void stopPreview();
    void setPreviewDisplay(SurfaceHolder surfaceHolder) throws IOException;

    void autoFocus(AutoFocusCallback callback);
    void cancelAutoFocus();

    void setParameters(CameraParameters parameters);
    CameraParameters getParameters();
}
