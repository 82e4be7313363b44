/*
 * Describes the camera settings a CameraController hands out and takes back. It has typed getters
 * and setters for common settings, plus key-based access for any other key. Sizes come back as
 * Size2 objects but are set as separate width and height ints. Supported-value lists are raw, so
 * callers cast the elements.
 */
package com.evbeto.android.camera.controller;

import java.util.List;

/**
 * Settings object read and written through CameraController.getParameters and apply. Modes are
 * plain strings, and the lists are untyped.
 */
public interface CameraParameters {
    int getExposureCompensation();

    String getFlashMode();

    String getFocusMode();

    List getSupportedFlashModes();

    List getSupportedSceneModes();

    List getSupportedAntibanding();

    List getSupportedWhiteBalance();

    List getSupportedPreviewSizes();

    List getSupportedPreviewFpsRange();

    List getSupportedIsoModes();

    List getSupportedFocusModes();

    List getSupportedColorEffects();

    void setColorEffect(String text);

    void setIsoMode(String text);

    void setAutoExposureLock(boolean value);

    boolean isZoomSupported();

    void setSceneMode(String text);

    int getMaxNumFocusAreas();

    int getZoom();

    List getZoomRatios();

    /**
     * Returns a Size2, which compares by width and height, so results can be checked with equals.
     */
    Size2 getPictureSize();

    Size2 getPreviewSize();

    void setZoom(int zoom);

    void setExposureCompensation(int value);

    void setVideoStabilization(boolean value);

    void setAutoWhiteBalanceLock(boolean value);

    boolean isAutoWhiteBalanceLockSupported();

    void setRecordingHint(boolean value);

    boolean isVideoStabilizationSupported();

    boolean isAutoExposureLockSupported();

    int getMinExposureCompensation();

    int getMaxExposureCompensation();

    void setFlashMode(String flashMode);

    void setJpegQuality(int quality);

    void setWhiteBalance(String whiteBalance);

    void setSharpness(String sharpness);

    void setAntibanding(String antibanding);

    List getSupportedPictureSizes();

    float getExposureCompensationStep();

    float getHorizontalViewAngle();

    float getVerticalViewAngle();

    /**
     * Width and height are passed separately here rather than as a Size2.
     */
    void setPreviewSize(int width, int height);

    void setPictureSize(int width, int height);

    int getMaxNumMeteringAreas();

    void setFocusMode(String focusMode);

    int getMaxZoom();

    /**
     * Key-based access reaches settings that have no typed method. set accepts either a String or
     * an int value.
     */
    String get(String key);

    int getInt(String key);

    void set(String key, String value);

    void set(String key, int value);

    void remove(String key);

    void setFocusAreas(List focusAreas);

    void setMeteringAreas(List meteringAreas);

    void setPreviewFpsRange(int min, int max);

    void removeGpsData();

    /**
     * Puts the "yuv420sp" default back as the preview format.
     */
    void restorePreviewFormat();

    List getSupportedVideoSizes();

    int getMaxDetectedFacesHw();

    float getFocalLength();

    /**
     * flatten gives all settings as one String, and unflatten loads settings from a String.
     */
    String flatten();

    void unflatten(String flattened);
}
