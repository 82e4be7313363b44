/*
 * Callback set through CameraController.setFaceDetectionListener that receives a FaceInfo array.
 */
package com.evbeto.android.camera.controller;

public interface FaceDetectionListener {
    void onFaceDetection(FaceInfo[] faces);
}
