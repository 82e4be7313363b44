/*
 * Shadows android.hardware.Camera so that both the parameters handed to the app and the string
 * read by Camera's private native_getParameters come from one Parameters object. That object is
 * filled from a fixed flattened list the first time it is asked for. Camera id 1 gets the front
 * list and every other id the back list, which matches the facing that StandInDevice registers for
 * each id.
 */
package com.evbeto.android.cinema;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of the stand-in camera device: Robolectric's shadow camera, filled with
 * plausible legacy parameters, and answering Camera's private native_getParameters (which
 * Robolectric leaves returning null) from those parameters.
 */
@Implements(Camera.class)
public class StandInCamera extends ShadowCamera {

    /**
     * Semicolon-separated key=value pairs in the form Parameters.unflatten reads. The back camera
     * offers stabilization, zoom, flash and exposure range -4..4 in steps of 0.5, which the tests
     * rely on.
     */
    static final String BACK_PARAMETERS = "preview-size=1280x720;preview-size-values=1920x1080,1280x720,640x480"
            + ";video-size=1920x1080;video-size-values=1920x1080,1280x720,640x480,320x240"
            + ";preferred-preview-size-for-video=1920x1080"
            + ";picture-size=3264x2448;picture-size-values=3264x2448,1920x1080,640x480"
            + ";preview-format=yuv420sp;preview-format-values=yuv420sp,yuv420p"
            + ";focus-mode=continuous-video;focus-mode-values=auto,continuous-video,continuous-picture,infinity,macro"
            + ";whitebalance=auto;whitebalance-values=auto,incandescent,fluorescent,daylight,cloudy-daylight"
            + ";flash-mode=off;flash-mode-values=off,on,auto,torch"
            + ";exposure-compensation=0;max-exposure-compensation=4;min-exposure-compensation=-4"
            + ";exposure-compensation-step=0.5"
            + ";zoom=0;max-zoom=4;zoom-ratios=100,150,200,300,400;zoom-supported=true;smooth-zoom-supported=false"
            + ";preview-fps-range=15000,30000;preview-fps-range-values=(15000,30000),(30000,30000)"
            + ";preview-frame-rate=30;preview-frame-rate-values=15,30"
            + ";max-num-focus-areas=1;max-num-metering-areas=1"
            + ";auto-exposure-lock=false;auto-exposure-lock-supported=true"
            + ";auto-whitebalance-lock=false;auto-whitebalance-lock-supported=true"
            + ";video-stabilization=false;video-stabilization-supported=true"
            + ";antibanding=auto;antibanding-values=off,50hz,60hz,auto"
            + ";effect=none;effect-values=none,mono,negative"
            + ";scene-mode=auto;scene-mode-values=auto,night"
            + ";iso=auto;iso-values=auto,100,200,400,800"
            + ";horizontal-view-angle=60.0;vertical-view-angle=45.0;focal-length=4.0"
            + ";video-snapshot-supported=true;recording-hint=false";

    /**
     * A smaller front camera: fixed focus, no zoom, no stabilization key, and exposure -2..2 in
     * steps of 1.
     */
    static final String FRONT_PARAMETERS = "preview-size=640x480;preview-size-values=1280x720,640x480"
            + ";video-size=1280x720;video-size-values=1280x720,640x480"
            + ";picture-size=1280x720;picture-size-values=1280x720,640x480"
            + ";preview-format=yuv420sp;preview-format-values=yuv420sp"
            + ";focus-mode=fixed;focus-mode-values=fixed"
            + ";whitebalance=auto;whitebalance-values=auto,daylight"
            + ";exposure-compensation=0;max-exposure-compensation=2;min-exposure-compensation=-2"
            + ";exposure-compensation-step=1"
            + ";zoom-supported=false"
            + ";preview-fps-range=15000,30000;preview-fps-range-values=(15000,30000)"
            + ";preview-frame-rate=30;preview-frame-rate-values=30"
            + ";horizontal-view-angle=50.0;vertical-view-angle=40.0;focal-length=2.0";

    /**
     * Per shadow instance, so each opened camera is filled once.
     */
    private boolean filled;

    @Implementation
    protected Camera.Parameters getParameters() {
        // The parameters are read from the base shadow and filled in place.
        Camera.Parameters parameters = super.getParameters();
        if (!filled) {
            filled = true;
            // The id field of ShadowCamera is read reflectively; 1 picks FRONT_PARAMETERS and any
            // other value BACK_PARAMETERS.
            int id = ReflectionHelpers.getField(this, "id");
            // unflatten runs only on the first call for this camera, so later calls don't reset
            // the parameters to these defaults.
            parameters.unflatten(id == 1 ? FRONT_PARAMETERS : BACK_PARAMETERS);
        }
        return parameters;
    }

    @Implementation
    protected String native_getParameters() {
        // The flattened form of the same object is returned, so values the app has set on it show
        // up in the string that Camera reads.
        return getParameters().flatten();
    }
}
