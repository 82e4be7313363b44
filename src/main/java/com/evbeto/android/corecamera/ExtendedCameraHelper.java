/*
 * Every setter follows the same steps: read the controller's current parameters, change one field
 * and apply them at once. Support queries read the same parameters. Focus and metering areas are
 * sent as a single rectangle in camera coordinates. After a focus area is applied, the optional
 * listener is told, and it passes the area on toward the CameraSettings focus callback.
 */
package com.evbeto.android.corecamera;

import android.graphics.Rect;

import com.evbeto.android.camera.controller.CameraController;
import com.evbeto.android.camera.controller.CameraParameters;
import com.evbeto.android.camera.controller.FocusArea;

import java.util.ArrayList;
import java.util.List;

/**
 * The camera features of the extended API (focus and metering areas, auto-exposure and
 * auto-white-balance locks, video stabilization), set through the controller's parameters and
 * applied at once.
 */
public final class ExtendedCameraHelper {
    /**
     * Camera areas run from -focusScale to +focusScale on both axes.
     */
    public static final int focusScale = 1000;

    private final CameraController camera;
    /**
     * May stay null; setFocusArea checks it before notifying.
     */
    private ExtendedCameraListener listener;
    /**
     * False until setTouchFocusEnabled(true), so by default a focus area does not change the focus
     * mode.
     */
    private boolean touchFocusEnabled = false;

    ExtendedCameraHelper(CameraController camera) {
        this.camera = camera;
    }

    final void setListener(ExtendedCameraListener listener) {
        this.listener = listener;
    }

    final int getMaxNumMeteringAreas() {
        return camera.getParameters().getMaxNumMeteringAreas();
    }

    final int getMaxNumFocusAreas() {
        return camera.getParameters().getMaxNumFocusAreas();
    }

    /**
     * Touch focus needs focus areas: the number of areas the camera takes, 0 without support.
     */
    final int getTouchFocusSupport() {
        return getMaxNumFocusAreas();
    }

    /**
     * While enabled, a focus area also switches the camera to "auto" focus, the mode that focuses
     * on it; disabling clears the focus area.
     */
    final void setTouchFocusEnabled(boolean enabled) {
        touchFocusEnabled = enabled;
        // Focus areas are only cleared on cameras that support them; otherwise disabling just
        // clears the flag.
        if (!enabled && getMaxNumFocusAreas() > 0) {
            CameraParameters cp = camera.getParameters();
            cp.setFocusAreas(null);
            camera.apply(cp);
        }
    }

    final void setFocusArea(Rect area) {
        CameraParameters cp = camera.getParameters();
        // Without focus area support nothing is applied and the listener is not told.
        if (cp.getMaxNumFocusAreas() > 0) {
            cp.setFocusAreas(toAreas(area));
            // The list of supported modes may be null, so it is checked before contains; without
            // "auto" only the area is set.
            if (touchFocusEnabled && cp.getSupportedFocusModes() != null
                    && cp.getSupportedFocusModes().contains("auto")) {
                cp.setFocusMode("auto");
            }
            camera.apply(cp);
            // Notified after apply, with the same rectangle the caller passed in.
            if (listener != null) {
                listener.onFocusAreaChanged(area);
            }
        }
    }

    final void setMeteringArea(Rect area) {
        CameraParameters cp = camera.getParameters();
        if (cp.getMaxNumMeteringAreas() > 0) {
            cp.setMeteringAreas(toAreas(area));
            camera.apply(cp);
        }
    }

    final void setMeteringRegion(int left, int top, int width, int height) {
        // Turns width and height into right and bottom; for example, (-100, -100, 200, 200)
        // becomes Rect(-100, -100, 100, 100).
        setMeteringArea(new Rect(left, top, left + width, top + height));
    }

    final boolean isAeLockSupported() {
        return camera.getParameters().isAutoExposureLockSupported();
    }

    /**
     * Applies without a support check; isAeLockSupported reports whether the camera has the lock.
     */
    final void setAeLock(boolean lock) {
        CameraParameters cp = camera.getParameters();
        cp.setAutoExposureLock(lock);
        camera.apply(cp);
    }

    /**
     * The lock used while recording to keep the white balance: the auto-white-balance lock.
     */
    final boolean isAwbLockSupported() {
        return camera.getParameters().isAutoWhiteBalanceLockSupported();
    }

    final void setAwbLock(boolean lock) {
        CameraParameters cp = camera.getParameters();
        cp.setAutoWhiteBalanceLock(lock);
        camera.apply(cp);
    }

    final boolean isStabilizationSupported() {
        return camera.getParameters().isVideoStabilizationSupported();
    }

    /**
     * Like the locks, this applies without a support check; isStabilizationSupported reports
     * whether it is available.
     */
    final void setStabilization(boolean enabled) {
        CameraParameters cp = camera.getParameters();
        cp.setVideoStabilization(enabled);
        camera.apply(cp);
    }

    /**
     * Wraps the rectangle as the only area, with weight 1.
     */
    private static List toAreas(Rect area) {
        List areas = new ArrayList();
        areas.add(new FocusArea(area, 1));
        return areas;
    }
}
