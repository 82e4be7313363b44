/*
 * A click becomes one of two listener calls. With no listener registered the click does nothing;
 * otherwise the camera library is asked for a front camera id, and a negative id selects
 * onNoFrontCamera.
 */
package com.evbeto.android.corecamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.evbeto.android.camera.controller.CameraCompat;

/**
 * The front/back switch control. A click asks the camera library for the front camera and calls
 * its listener's onCameraSwitch, or onNoFrontCamera when the device has none.
 */
public class CameraSwitchButton extends ImageButton implements View.OnClickListener {
    private CameraSwitchListener switchEventListener;

    public CameraSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The button is its own click listener, so calling setOnClickListener elsewhere would
        // replace this and cut out the switch check.
        setOnClickListener(this);
    }

    public final void setSwitchEventListener(CameraSwitchListener listener) {
        this.switchEventListener = listener;
    }

    @Override
    public final void onClick(View v) {
        if (switchEventListener == null) {
            return;
        }
        if (CameraCompat.findFrontCameraId(getContext()) < 0) {
            switchEventListener.onNoFrontCamera();
        } else {
            switchEventListener.onCameraSwitch();
        }
    }
}
