package com.evbeto.android.camera.controller;

/**
 * Switches the shutter sound and sets how long to wait before the preview restarts.
 */
public interface ShutterController {
    void disableShutterSound();

    void enableShutterSound();

    void setPreviewRestartDelay(long delay);
}
