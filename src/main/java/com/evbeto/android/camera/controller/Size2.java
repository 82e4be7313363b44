/*
 * A mutable width and height pair that compares by value.
 */
package com.evbeto.android.camera.controller;

public final class Size2 {
    public int width;
    public int height;

    public Size2(int w, int h) {
        width = w;
        height = h;
    }

    public float getAspectRatio() {
        // Uses float division, so 1920x1080 gives about 1.778, and a zero height gives infinity or
        // NaN.
        return width / (float) height;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Size2) {
            Size2 s = (Size2) other;
            return width == s.width && height == s.height;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal sizes give equal hashes, as equals requires. For example, 2x3 hashes to 65429.
        return width * 32713 + height;
    }

    @Override
    public String toString() {
        return String.valueOf(width) + "x" + String.valueOf(height);
    }
}
