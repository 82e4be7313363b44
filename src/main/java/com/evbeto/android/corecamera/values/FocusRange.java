/*
 * A mutable pair of floats; nothing here checks that low does not exceed high.
 */
package com.evbeto.android.corecamera.values;

/**
 * The lowest and highest manual focus position a camera takes.
 */
public final class FocusRange {
    public float low;
    public float high;

    public FocusRange(float low, float high) {
        this.low = low;
        this.high = high;
    }
}
