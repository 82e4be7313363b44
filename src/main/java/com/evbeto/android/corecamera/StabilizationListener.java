/*
 * One-method callback carrying the new on/off state of the metering lock.
 */
package com.evbeto.android.corecamera;

/**
 * Told the state that CameraSettings reports under this name: its metering lock.
 */
public interface StabilizationListener {
    void onStabilizationChanged(boolean on);
}
