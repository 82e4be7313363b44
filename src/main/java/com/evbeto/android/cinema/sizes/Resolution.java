/*
 * Width and height pair, parsed from or printed as "WxH", compared by value and ranked by area.
 */
package com.evbeto.android.cinema.sizes;

public final class Resolution {
    public int width;
    public int height;

    public Resolution(int w, int h) {
        width = w;
        height = h;
    }

    /**
     * Instantiates a Resolution object from a string of the form "NNNNxMMMM"
     */
    public Resolution(String s) {
        // "1920x1080" parses to 1920 by 1080. A string without exactly two parts, such as "1920",
        // or one with a non-number part falls through to 0x0.
        String[] tokens = s.split("x");
        if (tokens.length == 2) {
            try {
                width = Integer.parseInt(tokens[0]);
                height = Integer.parseInt(tokens[1]);
                // The early return keeps the parsed values from being zeroed below.
                return;
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        width = 0;
        height = 0;
    }

    public int area() {
        return width * height;
    }

    public boolean isUhd() {
        // Only the height is checked, so 3840x2160 and 4096x2160 both count.
        return (height == 2160);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        Resolution other = (Resolution) o;
        if (height != other.height)
            return false;
        if (width != other.width)
            return false;
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // The hash mixes the same two fields that equals compares, keeping equal resolutions in
        // the same hash bucket.
        result = prime * result + height;
        result = prime * result + width;
        return result;
    }

    @Override
    public String toString() {
        return String.format("%dx%d", width, height);
    }

}
