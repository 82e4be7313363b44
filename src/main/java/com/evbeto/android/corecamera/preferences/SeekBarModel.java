/*
 * Holds a dialog's range, its live value and a safe limit; SeekBarPreference writes value directly
 * as the bar moves.
 */
package com.evbeto.android.corecamera.preferences;

/**
 * The range and value that the dialog of a SeekBarPreference edits. Values above the safe limit
 * count as unsafe; a new model has no limit below its maximum.
 */
public class SeekBarModel {
    final int minValue;
    final int maxValue;
    int value;
    private int safeLimit;

    SeekBarModel(int minValue, int maxValue, int value) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.value = value;
        // The limit starts at maxValue; e.g. a range of 0..100 gives a limit of 100, so no value
        // counts as unsafe.
        reset();
    }

    /**
     * Clears the safe limit, so that every value of the range counts as safe again.
     */
    public void reset() {
        safeLimit = maxValue;
    }

    public void setSafeLimit(int safeLimit) {
        this.safeLimit = safeLimit;
    }

    public int getSafeLimit() {
        return safeLimit;
    }
}
