/*
 * Keeps the given array without copying it, so later changes to the caller's array show through.
 */
package com.evbeto.android.corecamera.values;

/**
 * The exposure times a camera offers, in the order given.
 */
public final class ExposureTimeTable {
    public final ExposureTime[] times;

    public ExposureTimeTable(ExposureTime[] times) {
        this.times = times;
    }
}
