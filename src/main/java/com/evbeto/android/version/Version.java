/*
 * Holds a dotted numeric version string and compares it part by part as integers. The constructor
 * rejects null and malformed input, compareVersions defines the order, and equals and hashCode
 * follow it, so versions that compare equal, such as "1.0" and "1", are equal and hash alike.
 */
package com.evbeto.android.version;

public final class Version implements Comparable {
    private String value;

    public Version(final String value) {
        if (value == null) {
            throw new IllegalArgumentException("Version can not be null");
        }
        // The whole string must be digit groups joined by single dots: "1.2.3" passes, while "",
        // "1." and ".1" fail. Parts of any length pass, but a part too big for int later throws
        // NumberFormatException in comparing or hashing.
        if (!value.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format");
        }
        this.value = value;
    }

    /**
     * A null argument sorts this version after it. Parts compare as numbers, so "1.10" is greater
     * than "1.9" because 10 > 9.
     */
    public final int compareVersions(final Version that) {
        if (that == null) {
            return 1;
        }
        final String[] thisParts = this.value.split("\\.");
        final String[] thatParts = that.value.split("\\.");
        final int length = Math.max(thisParts.length, thatParts.length);
        // Missing parts count as zero, so "1.0" equals "1"
        for (int i = 0; i < length; i++) {
            int thisPart = 0;
            if (i < thisParts.length) {
                thisPart = Integer.parseInt(thisParts[i]);
            }
            int thatPart = 0;
            if (i < thatParts.length) {
                thatPart = Integer.parseInt(thatParts[i]);
            }
            if (thisPart < thatPart) {
                return -1;
            }
            if (thisPart > thatPart) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public final int compareTo(final Object that) {
        // The cast throws ClassCastException for a non-Version argument.
        return this.compareVersions((Version) that);
    }

    @Override
    public final boolean equals(final Object that) {
        if (this == that) {
            return true;
        }
        if (that == null) {
            return false;
        }
        if (this.getClass() != that.getClass()) {
            return false;
        }
        return compareVersions((Version) that) == 0;
    }

    @Override
    public final int hashCode() {
        // Matches equals: trailing zero parts are dropped and parts hash as numbers, so "1.0" and
        // "01" hash alike.
        int hash = 0;
        for (String part : this.value.replaceAll("(\\.0+)+$", "").split("\\.")) {
            hash = 31 * hash + Integer.parseInt(part);
        }
        return hash;
    }
}
