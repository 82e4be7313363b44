/*
 * Translates CameraCharacteristics into legacy-style key/value parameters once, in the
 * constructor, so a camera2 device can be read the way a legacy camera is. Each capability gets a
 * "-values" list and a current value. Where a characteristic is missing, its keys are left unset,
 * except for the defaults that are always written. The exposure time range is kept in fields, read
 * through getTimeBase and getTimeStep, not in keys. The request set is attached later through
 * setRequestSet, and the shutter and zoom interface methods only write parameters.
 */
package com.evbeto.android.camera.util;

import android.graphics.ImageFormat;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.util.Range;
import android.util.Rational;
import android.util.Size;
import android.util.SizeF;
import android.view.SurfaceHolder;

import com.evbeto.android.camera.controller.ShutterController;
import com.evbeto.android.camera.controller.ZoomController;
import com.evbeto.android.camera.legacy.LegacyCameraParameters;

/**
 * The parameters of a camera2 device, kept in the same key/value form as the legacy camera and
 * filled from its characteristics. The camera2-only settings use "camera2-" keys: manual
 * exposure, its exposure time in nanoseconds, and the manual focus distance in diopters (the
 * ZoomController level; 0 is infinity). CompatCamera turns them into capture request keys.
 */
public final class CameraState extends LegacyCameraParameters implements ShutterController, ZoomController {
    /**
     * Legacy names of the camera2 focus and white balance modes, indexed by the mode constant.
     */
    public static final String[] FOCUS_MODES = {"fixed", "auto", "macro", "continuous-video",
            "continuous-picture", "edof"};
    /**
     * This array is indexed by the camera2 AWB mode constant. Entry 0, "off", is never listed,
     * because the loop below skips index 0.
     */
    public static final String[] WHITE_BALANCE_MODES = {"off", "auto", "incandescent",
            "fluorescent", "warm-fluorescent", "daylight", "cloudy-daylight", "twilight", "shade"};

    private CaptureRequestSet requestSet;
    private long timeBase;
    private long timeStep;

    public CameraState(CameraCharacteristics c) {
        // Without a stream map, no size keys are written at all.
        StreamConfigurationMap map = c.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        if (map != null) {
            putSizes("preview-size", map.getOutputSizes(SurfaceHolder.class));
            putSizes("video-size", map.getOutputSizes(MediaRecorder.class));
            putSizes("picture-size", map.getOutputSizes(ImageFormat.JPEG));
        }

        // Focus: a lens that can focus also offers infinity and manual focus
        Float minFocus = c.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        boolean focusable = minFocus != null && minFocus > 0;
        StringBuilder focusModes = new StringBuilder(focusable ? "infinity,fv-manual" : "fixed");
        int[] afModes = c.get(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
        for (int i = 0; afModes != null && i < afModes.length; i++) {
            // Only indices 1 to 5 are taken, so FOCUS_MODES[0] never comes from the AF list.
            // Constants beyond the array are dropped.
            if (afModes[i] > 0 && afModes[i] < FOCUS_MODES.length) {
                focusModes.append(',').append(FOCUS_MODES[afModes[i]]);
            }
        }
        this.set("focus-mode-values", focusModes.toString());
        // No focus name except "auto" contains the text "auto", so auto is the default only when
        // AF mode 1 is listed. Otherwise the default is infinity for a focusable lens and fixed
        // for any other lens.
        this.set("focus-mode", focusModes.indexOf("auto") != -1 ? "auto" : focusable ? "infinity" : "fixed");
        // This key is written for every lens, fixed or not, so getZoomValue always finds a value
        // to parse.
        this.set("camera2-focus-distance", "0");

        StringBuilder wbModes = new StringBuilder();
        int[] awbModes = c.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
        for (int i = 0; awbModes != null && i < awbModes.length; i++) {
            if (awbModes[i] > 0 && awbModes[i] < WHITE_BALANCE_MODES.length) {
                // The comma is put before every entry except the first, so the list never starts
                // with one.
                wbModes.append(wbModes.length() == 0 ? "" : ",").append(WHITE_BALANCE_MODES[awbModes[i]]);
            }
        }
        // With no known AWB mode, both keys stay unset and no white balance support is reported.
        if (wbModes.length() > 0) {
            this.set("whitebalance-values", wbModes.toString());
            this.set("whitebalance", "auto");
        }

        if (Boolean.TRUE.equals(c.get(CameraCharacteristics.FLASH_INFO_AVAILABLE))) {
            this.set("flash-mode-values", "off,auto,on,torch");
        }
        // flash-mode is always set to off, even without a flash unit, while the list of flash
        // modes exists only with a flash.
        this.set("flash-mode", "off");

        Range<Integer> ev = c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        Rational evStep = c.get(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP);
        if (ev != null && evStep != null) {
            // The range is in compensation steps, not in EV. For example, -12..12 with a step of
            // 1/6 is -2..+2 EV.
            this.set("min-exposure-compensation", ev.getLower());
            this.set("max-exposure-compensation", ev.getUpper());
            this.set("exposure-compensation-step", Float.toString(evStep.floatValue()));
        }
        // The current compensation starts at 0 even when the device reports no range.
        this.set("exposure-compensation", 0);

        this.set("auto-exposure-lock-supported",
                String.valueOf(Boolean.TRUE.equals(c.get(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE))));
        this.set("auto-whitebalance-lock-supported",
                String.valueOf(Boolean.TRUE.equals(c.get(CameraCharacteristics.CONTROL_AWB_LOCK_AVAILABLE))));
        this.set("auto-exposure-lock", "false");
        this.set("auto-whitebalance-lock", "false");

        int[] stabilization = c.get(CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
        boolean stabilizationSupported = false;
        for (int i = 0; stabilization != null && i < stabilization.length; i++) {
            // Only the ON mode counts, so a device that lists just OFF reports no stabilization.
            stabilizationSupported |= stabilization[i] == CameraCharacteristics.CONTROL_VIDEO_STABILIZATION_MODE_ON;
        }
        this.set("video-stabilization-supported", String.valueOf(stabilizationSupported));
        this.set("video-stabilization", "false");

        // Zoom ratios in hundredths, in steps of 0.1 up to the largest digital zoom
        Float maxZoom = c.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM);
        if (maxZoom != null && maxZoom > 1) {
            StringBuilder ratios = new StringBuilder("100");
            // The cast drops partial steps. A maximum of 4.0 gives 30 steps and ratios 100 to 400,
            // while 3.95 gives 29 steps and ends at 390.
            int steps = (int) ((maxZoom - 1) * 10);
            for (int i = 1; i <= steps; i++) {
                ratios.append(',').append(100 + i * 10);
            }
            this.set("zoom-supported", "true");
            this.set("zoom-ratios", ratios.toString());
            // max-zoom is the index of the last ratio and zoom is the index of the current ratio,
            // so 0 means 1.0x.
            this.set("max-zoom", steps);
            this.set("zoom", 0);
        }

        Range<Integer>[] fpsRanges = c.get(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES);
        if (fpsRanges != null && fpsRanges.length > 0) {
            StringBuilder ranges = new StringBuilder();
            for (int i = 0; i < fpsRanges.length; i++) {
                // Frame rates are multiplied by 1000, so a range of 15..30 becomes (15000,30000).
                ranges.append(i == 0 ? "(" : ",(").append(fpsRanges[i].getLower() * 1000).append(',')
                        .append(fpsRanges[i].getUpper() * 1000).append(')');
            }
            this.set("preview-fps-range-values", ranges.toString());
        }

        // ISO values double from the lowest sensitivity; "auto" leaves them to auto exposure
        Range<Integer> sensitivity = c.get(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE);
        if (sensitivity != null) {
            StringBuilder isoValues = new StringBuilder("auto");
            // ISO values double from the lower bound, so 100..800 gives auto,100,200,400,800. The
            // iso > 0 test stops the loop for a non-positive lower bound and when doubling
            // overflows.
            for (int iso = sensitivity.getLower(); iso > 0 && iso <= sensitivity.getUpper(); iso *= 2) {
                isoValues.append(',').append(iso);
            }
            this.set("iso-values", isoValues.toString());
            this.set("iso", "auto");
        }

        Range<Long> exposureTime = c.get(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE);
        if (exposureTime != null) {
            // Both fields stay 0 when the range is missing, and a base of 0 gives
            // ExposureTimeTableBuilder an empty table.
            this.timeBase = exposureTime.getUpper();
            this.timeStep = exposureTime.getLower();
        }
        this.set("camera2-manual-exposure", "false");
        // The default manual time is 1/30 s. Integer division gives 33333333 ns.
        this.set("camera2-exposure-time", Long.toString(1000000000L / 30));

        Integer focusAreas = c.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF);
        Integer meteringAreas = c.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE);
        // A missing count is stored as 0, which means no focus or metering areas.
        this.set("max-num-focus-areas", focusAreas == null ? 0 : focusAreas);
        this.set("max-num-metering-areas", meteringAreas == null ? 0 : meteringAreas);

        // View angles from the focal length and the sensor's physical size
        float[] focalLengths = c.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS);
        SizeF sensor = c.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE);
        if (focalLengths != null && focalLengths.length > 0 && sensor != null) {
            // Only the first focal length is used. Sensor size and focal length are both in
            // millimetres, so a 4.8 mm wide sensor at f = 4 gives 2·atan(0.6), about 61.9 degrees.
            float f = focalLengths[0];
            this.set("horizontal-view-angle",
                    Float.toString((float) Math.toDegrees(2 * Math.atan(sensor.getWidth() / (2 * f)))));
            this.set("vertical-view-angle",
                    Float.toString((float) Math.toDegrees(2 * Math.atan(sensor.getHeight() / (2 * f)))));
        }
    }

    /**
     * Stores the list under "<key>-values" and its first size as the current one.
     */
    private void putSizes(String key, Size[] sizes) {
        // A null or empty array leaves both keys unset.
        if (sizes != null && sizes.length > 0) {
            StringBuilder list = new StringBuilder();
            for (int i = 0; i < sizes.length; i++) {
                list.append(i == 0 ? "" : ",").append(CameraUtils.toCameraSize(sizes[i]));
            }
            this.set(key + "-values", list.toString());
            // The first reported size becomes the current one, written as the same text as its
            // entry in the list.
            this.set(key, CameraUtils.toCameraSize(sizes[0]).toString());
        }
    }

    /**
     * The longest exposure time of the sensor in nanoseconds; 0 when the camera does not report
     * its exposure time range.
     */
    public final long getTimeBase() {
        return this.timeBase;
    }

    /**
     * The shortest exposure time of the sensor in nanoseconds; 0 when not reported.
     */
    public final long getTimeStep() {
        return this.timeStep;
    }

    /**
     * The preview and record requests of the open device, or null before it has opened.
     */
    public final CaptureRequestSet getRequestSet() {
        return this.requestSet;
    }

    public final void setRequestSet(CaptureRequestSet requestSet) {
        this.requestSet = requestSet;
    }

    /**
     * A camera2 device plays no shutter sound of its own, so there is nothing to switch.
     */
    @Override
    public final void disableShutterSound() {
    }

    @Override
    public final void enableShutterSound() {
    }

    /**
     * The preview of a camera2 device never stops for a capture, so it never waits to restart.
     */
    @Override
    public final void setPreviewRestartDelay(long delay) {
    }

    @Override
    public final void enableManualExposure() {
        // Only the stored key changes, and nothing is sent to the device by this call.
        this.set("camera2-manual-exposure", "true");
    }

    @Override
    public final void disableManualExposure() {
        this.set("camera2-manual-exposure", "false");
    }

    @Override
    public final void setExposureTime(long exposureTime) {
        // The time is stored as decimal nanoseconds, with no check against timeStep or timeBase.
        this.set("camera2-exposure-time", Long.toString(exposureTime));
    }

    @Override
    public final float getZoomValue() {
        // The constructor always writes this key, so the parse has a value from the start.
        return Float.parseFloat(this.get("camera2-focus-distance"));
    }

    @Override
    public final void setZoom(float level) {
        // Float.toString gives text such as "2.5", which getZoomValue parses back to the same
        // float.
        this.set("camera2-focus-distance", Float.toString(level));
    }
}
