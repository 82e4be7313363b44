/*
 * Pairs one CaptureRequest template type with the builder created for it, plus a link back to the
 * CaptureRequestSet it belongs to.
 */
package com.evbeto.android.camera.util;

import android.hardware.camera2.CaptureRequest;

final class CaptureTarget {

    public int templateType;
    public CaptureRequest.Builder builder;
    final CaptureRequestSet owner;

    public CaptureTarget(
            CaptureRequestSet owner,
            int templateType,
            CaptureRequest.Builder builder
    ) {
        this.owner = owner;
        this.templateType = templateType;
        this.builder = builder;
    }

}
