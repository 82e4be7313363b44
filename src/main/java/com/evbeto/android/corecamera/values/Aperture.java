/*
 * Pairs an f-number with the camera's own value string; the String constructor parses the f-number
 * and delegates to the numeric one.
 */
package com.evbeto.android.corecamera.values;

/**
 * One aperture: its f-number and the value the camera takes for it.
 */
public final class Aperture {
    public double aperture;
    public String value;

    public Aperture(double aperture, String value) {
        this.aperture = aperture;
        this.value = value;
    }

    /**
     * aperture is the f-number as text, e.g. "2.8".
     */
    public Aperture(String aperture, String value) {
        // Surrounding spaces are dropped; non-numeric text throws NumberFormatException and null
        // throws NullPointerException.
        this(Double.parseDouble(aperture.trim()), value);
    }
}
