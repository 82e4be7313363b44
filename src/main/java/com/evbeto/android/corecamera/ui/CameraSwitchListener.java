package com.evbeto.android.corecamera.ui;

/**
 * Told by the camera switch control when the user asks for the other camera.
 */
public interface CameraSwitchListener {
    /**
     * The device has a front camera: switch between back and front.
     */
    void onCameraSwitch();

    /**
     * The device has no front-facing camera to switch to.
     */
    void onNoFrontCamera();
}
