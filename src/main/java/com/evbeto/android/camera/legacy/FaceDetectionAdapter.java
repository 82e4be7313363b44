/*
 * Turns each platform face-detection event into an array of controller FaceInfo objects and hands
 * it to the wrapped FaceDetectionListener; a null listener makes the event a no-op.
 */
package com.evbeto.android.camera.legacy;

import android.hardware.Camera;

import com.evbeto.android.camera.controller.FaceDetectionListener;
import com.evbeto.android.camera.controller.FaceInfo;

final class FaceDetectionAdapter implements Camera.FaceDetectionListener {
    final LegacyCamera owner;
    final FaceDetectionListener listener;

    FaceDetectionAdapter(LegacyCamera owner, FaceDetectionListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public final void onFaceDetection(Camera.Face[] faces, Camera camera) {
        if (this.listener != null) {
            FaceDetectionListener target = this.listener;
            // The output array always has the same length and order as the input, so an empty
            // faces array still reaches the listener as an empty FaceInfo array.
            FaceInfo[] infos = new FaceInfo[faces.length];

            for (int i = 0; i < faces.length; ++i) {
                infos[i] = new FaceInfo();
                // Plain field assignment, so the Rect and Point objects are shared with the
                // platform Face, not copied, and stay in the platform's coordinate space with no
                // rescaling.
                infos[i].id = faces[i].id;
                infos[i].leftEye = faces[i].leftEye;
                infos[i].mouth = faces[i].mouth;
                infos[i].bounds = faces[i].rect;
                infos[i].rightEye = faces[i].rightEye;
                infos[i].score = faces[i].score;
            }

            target.onFaceDetection(infos);
        }

    }
}
