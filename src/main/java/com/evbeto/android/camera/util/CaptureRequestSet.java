package com.evbeto.android.camera.util;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;

/**
 * Holds two request builders, one per template, so one setting can be written to both.
 */
public final class CaptureRequestSet {
    public CaptureTarget[] targets = new CaptureTarget[2];

    /**
     * Reads only templates[0] and templates[1]; fewer than two throws. If creating a request
     * fails, the CameraAccessException reaches the caller, so no set is made with a null slot.
     */
    public CaptureRequestSet(CameraDevice device, int... templates) throws CameraAccessException {
        for (int i = 0; i < 2; ++i) {
            this.targets[i] =
                    new CaptureTarget(this, templates[i], device.createCaptureRequest(templates[i]));
        }

    }

    /**
     * Returns the builder of the first target with a matching template, or null if none matches.
     */
    public final CaptureRequest.Builder builderFor(int template) {
        CaptureRequest.Builder ans = null;
        CaptureTarget[] c = this.targets;
        int i = 0;

        for (int len = c.length; i < len; ++i) {
            CaptureTarget elem = c[i];
            if (elem.templateType == template) {
                ans = elem.builder;
                break;
            }
        }

        return ans;
    }

    /**
     * Reads only from targets[0].
     */
    public final Object getFromFirst(CaptureRequest.Key key) {
        return this.targets[0].builder.get(key);
    }

    public final void setAll(CaptureRequest.Key key, Object value) {
        CaptureTarget[] c = this.targets;
        int i = 0;

        for (int len = c.length; i < len; ++i) {
            CaptureTarget elem = c[i];
            elem.builder.set(key, value);
        }

    }

    /**
     * Matches on TEMPLATE_STILL_CAPTURE, not on array position. Every target with that template
     * gets the value.
     */
    public final void setOnStillCapture(CaptureRequest.Key key, Object value) {
        CaptureTarget[] c = this.targets;
        int i = 0;

        for (int len = c.length; i < len; ++i) {
            CaptureTarget elem = c[i];
            if (elem.templateType == CameraDevice.TEMPLATE_STILL_CAPTURE) {
                elem.builder.set(key, value);
            }
        }

    }
}
