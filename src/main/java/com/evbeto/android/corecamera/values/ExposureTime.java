/*
 * Pairs an exposure length in seconds with the camera's own value string; the String constructor
 * parses a fraction or a decimal into seconds.
 */
package com.evbeto.android.corecamera.values;

/**
 * One exposure time: its length in seconds and the value the camera takes for it.
 */
public final class ExposureTime {
    public double seconds;
    public String value;

    public ExposureTime(double seconds, String value) {
        this.seconds = seconds;
        this.value = value;
    }

    /**
     * time is written as a fraction ("1/30") or a decimal number of seconds ("0.5", "2").
     */
    public ExposureTime(String time, String value) {
        this(parseSeconds(time), value);
    }

    private static double parseSeconds(String time) {
        int slash = time.indexOf('/');
        if (slash != -1) {
            // Numerator divided by denominator as doubles, e.g. "1/30" gives 0.0333. A zero
            // denominator gives Infinity rather than an exception, and a second slash leaves the
            // denominator text unparseable.
            return Double.parseDouble(time.substring(0, slash).trim())
                    / Double.parseDouble(time.substring(slash + 1).trim());
        }
        // With no slash, "0.5" gives 0.5 and "2" gives 2.0.
        return Double.parseDouble(time.trim());
    }
}
