/*
 * Maps legacy-style camera numbers onto camera2 ids by position in CameraManager's id list, both
 * when opening and when searching for the front camera, so a number from findFrontCameraId can be
 * passed straight to open.
 */
package com.evbeto.android.camera.controller.camera2;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;

/**
 * Opens camera2 devices. A camera id is the index into CameraManager.getCameraIdList, numbered
 * the way the legacy camera numbers its cameras.
 */
public final class Camera2Factory {
    /**
     * The device opens asynchronously; the returned camera takes parameters and a preview request
     * at once and starts the preview when the device is open. Like Camera.open, a camera that
     * cannot be opened fails with a RuntimeException.
     */
    public static CompatCamera open(Context context, int id) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            // An id outside the list throws ArrayIndexOutOfBoundsException, which is not wrapped;
            // camera access errors are wrapped in RuntimeException.
            CompatCamera camera = new CompatCamera(manager, manager.getCameraIdList()[id]);
            camera.open();
            return camera;
        } catch (CameraAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the index of the first front-facing camera, or -1 when there is none.
     */
    public static int findFrontCameraId(Context context) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = manager.getCameraIdList();

            for (int i = 0; i < ids.length; ++i) {
                Integer facing = manager.getCameraCharacteristics(ids[i])
                        .get(CameraCharacteristics.LENS_FACING);
                // A camera that reports no lens facing is skipped; with two front cameras the
                // lower index wins.
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    return i;
                }
            }
        } catch (CameraAccessException e) {
            // An access error ends the search, and the method then reports -1 as if there were no
            // front camera.
            e.printStackTrace();
        }

        return -1;
    }
}
