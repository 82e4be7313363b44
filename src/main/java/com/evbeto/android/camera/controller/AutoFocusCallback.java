/*
 * Receives the single result of one autofocus request.
 */
package com.evbeto.android.camera.controller;

public interface AutoFocusCallback {
    /**
     * Called once an autofocus started through CameraController.autoFocus has finished.
     */
    void onAutoFocus(boolean success);
}
