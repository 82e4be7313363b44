/*
 * Implements the CameraController interface on top of the old android.hardware.Camera API. Control
 * calls go straight to the wrapped Camera. Callbacks and listeners are wrapped in adapter objects
 * that carry this instance back to controller code. Parameters travel as the flattened
 * "key=value;..." string, read into and written from LegacyCameraParameters. The wrapped Camera
 * must be set, normally through wrap, before any instance method is called, because every one of
 * them dereferences it.
 */
package com.evbeto.android.camera.legacy;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.evbeto.android.camera.controller.AutoFocusCallback;
import com.evbeto.android.camera.controller.CameraController;
import com.evbeto.android.camera.controller.CameraParameters;
import com.evbeto.android.camera.controller.FaceDetectionListener;
import com.evbeto.android.camera.controller.PictureCallback;
import com.evbeto.android.corecamera.VersionChecks;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LegacyCamera implements CameraController {
    /**
     * Set by wrap and handed out unchanged by getCamera; release frees the device but leaves this
     * reference in place.
     */
    protected Camera camera;

    /**
     * Wraps an already opened Camera without touching its state, so the caller keeps the job of
     * opening it and of calling release later.
     */
    public static LegacyCamera wrap(Camera camera) {
        LegacyCamera ans = new LegacyCamera();
        ans.camera = camera;
        return ans;
    }

    /**
     * Returns the index of the first camera whose facing is CAMERA_FACING_FRONT. Returns -1 when
     * none matches or camera info is not supported.
     */
    public static int findFrontCameraId() {
        // On platforms without camera info the cameras cannot be enumerated, so the result is -1
        // at once.
        if (VersionChecks.supportsCameraInfo()) {
            int ans = -1;
            int cameras = Camera.getNumberOfCameras();

            for (int i = 0; i < cameras; ++i) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    ans = i;
                    break;
                }
            }

            return ans;
        } else {
            return -1;
        }
    }

    @Override
    public final void release() {
        this.camera.release();
    }

    @Override
    public final void setPreviewDisplay(SurfaceHolder to) throws IOException {
        this.camera.setPreviewDisplay(to);
    }

    @Override
    public final void autoFocus(AutoFocusCallback callback) {
        // A new adapter is made for each request, so each autofocus result reaches the callback
        // given with that same call.
        this.camera.autoFocus(new AutoFocusAdapter(this, callback));
    }

    @Override
    public final void apply(CameraParameters parms) {
        // Pushes the whole flattened string in one call. If the reflective lookup or call fails
        // with any of the four caught exceptions, the catch block takes the public route instead.
        try {
            Method method =
                    Camera.class.getDeclaredMethod("native_setParameters");
            method.setAccessible(true);
            method.invoke(this.camera, parms.flatten());
        } catch (NoSuchMethodException | IllegalAccessException |
                IllegalArgumentException | InvocationTargetException e) {
            // Fallback path: fetch the current platform parameters, overwrite them from the same
            // flattened string, then apply them through the public setter.
            Camera.Parameters parameters = this.camera.getParameters();
            parameters.unflatten(parms.flatten());
            this.camera.setParameters(parameters);
        }

    }

    @Override
    public final void setFaceDetectionListener(FaceDetectionListener listener) {
        // A null listener is still wrapped, and the adapter then ignores each detection event.
        this.camera.setFaceDetectionListener(new FaceDetectionAdapter(this,
                listener));
    }

    @Override
    public final void setPreviewCallback(PictureCallback callback) {
        // A null callback is passed on as null so the platform removes preview callbacks entirely,
        // not merely ignores the frames.
        if (callback == null) {
            this.camera.setPreviewCallback(null);
        } else {
            this.camera.setPreviewCallback(new PreviewCallbackAdapter(
                    this, callback));
        }

    }

    /**
     * Fills intoDest and returns that same object. unflatten clears it first, so no entries from
     * earlier use survive; the fallback reads the same string through the public getParameters.
     */
    public final CameraParameters readParameters(CameraParameters intoDest) {
        try {
            Method method =
                    Camera.class.getDeclaredMethod("native_getParameters");
            method.setAccessible(true);
            intoDest.unflatten((String) method.invoke(this.camera));
        } catch (NoSuchMethodException | IllegalAccessException |
                IllegalArgumentException | InvocationTargetException e) {
            intoDest.unflatten(this.camera.getParameters().flatten());
        }

        return intoDest;
    }

    @Override
    public final void unlock() {
        this.camera.unlock();
    }

    @Override
    public final void lock() {
        this.camera.lock();
    }

    @Override
    public final void reconnect() throws IOException {
        this.camera.reconnect();
    }

    @Override
    public final void startPreview() {
        this.camera.startPreview();
    }

    @Override
    public final void stopPreview() {
        this.camera.stopPreview();
    }

    @Override
    public final void refreshPreview() {
        // Stopping before starting restarts the preview, so the surface and settings are picked up
        // again.
        this.camera.stopPreview();
        this.camera.startPreview();
    }

    @Override
    public final void cancelAutoFocus() {
        this.camera.cancelAutoFocus();
    }

    @Override
    public final boolean enableShutterSound() {
        return this.camera.enableShutterSound(false);
    }

    @Override
    public final void startFaceDetection() {
        this.camera.startFaceDetection();
    }

    @Override
    public final void stopFaceDetection() {
        this.camera.stopFaceDetection();
    }

    @Override
    public CameraParameters getParameters() {
        // Returns a fresh copy on every call. Changes to it take effect only after apply.
        return this.readParameters(new LegacyCameraParameters());
    }

    public final Camera getCamera() {
        return this.camera;
    }
}
