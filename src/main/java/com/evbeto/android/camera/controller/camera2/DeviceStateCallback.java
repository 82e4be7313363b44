/*
 * Adapts camera2 device callbacks to CompatCamera. An opened device goes to onOpened, and a
 * disconnection and an error both take the onLost path, so CompatCamera never receives the error
 * code.
 */
package com.evbeto.android.camera.controller.camera2;

import android.hardware.camera2.CameraDevice;

/**
 * Hands the opened device to its CompatCamera. A disconnected or failed device is closed.
 */
final class DeviceStateCallback extends CameraDevice.StateCallback {
    final CompatCamera owner;

    DeviceStateCallback(CompatCamera owner) {
        this.owner = owner;
    }

    @Override
    public final void onOpened(CameraDevice camera) {
        this.owner.onOpened(camera);
    }

    @Override
    public final void onDisconnected(CameraDevice camera) {
        this.owner.onLost(camera);
    }

    @Override
    public final void onError(CameraDevice camera, int error) {
        this.owner.onLost(camera);
    }
}
