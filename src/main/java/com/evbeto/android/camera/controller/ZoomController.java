package com.evbeto.android.camera.controller;

/**
 * Zoom is a float level here, unlike the int value taken by CameraParameters.setZoom.
 */
public interface ZoomController {
    /**
     * Returns the zoom position.
     */
    float getZoomValue();

    /**
     * Sets the zoom position.
     */
    void setZoom(float level);
}
