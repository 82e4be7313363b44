/*
 * An empty ZoomListener that only keeps the CameraSettings it was given.
 */
package com.evbeto.android.corecamera;

/**
 * Installed by CameraSettings as its zoom listener.
 */
final class ZoomListenerImpl implements ZoomListener {
    final CameraSettings settings;

    ZoomListenerImpl(CameraSettings settings) {
        this.settings = settings;
    }
}
