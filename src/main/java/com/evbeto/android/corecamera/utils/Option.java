package com.evbeto.android.corecamera.utils;

/**
 * Represents a selectable camera option.
 */
public interface Option {

    /**
     * Returns the label of this option
     *
     * @return the option label
     */
    String getLabel();

    /**
     * Returns the numeric value of this option
     *
     * @return the numeric value of the option
     */
    double getValue();
}
