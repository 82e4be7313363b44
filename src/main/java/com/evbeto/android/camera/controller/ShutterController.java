package com.evbeto.android.camera.controller;

/**
 * Switches the shutter sound, sets how long to wait before the preview restarts, and switches
 * manual exposure with its exposure time in nanoseconds.
 */
public interface ShutterController {
    void disableShutterSound();

    void enableShutterSound();

    void setPreviewRestartDelay(long delay);

    void enableManualExposure();

    void disableManualExposure();

    void setExposureTime(long exposureTime);
}
