/*
 * Builds Version objects from dotted text and checks compareTo and compareVersions ordering,
 * equals and hashCode agreement, a null comparison, and the refusal of malformed strings.
 */
package com.evbeto.android.version;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Versions compare part by part as numbers; missing parts count as zero; malformed text is refused.
 */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {

    @Test
    public void versionsCompareNumericallyAndRefuseMalformedText() {
        // Parts compare as numbers, so 10 beats 9 here, where plain string order would put "1.10"
        // first.
        assertTrue(new Version("1.10").compareTo(new Version("1.9")) > 0);
        assertTrue(new Version("2.1.0").compareVersions(new Version("2.1.1")) < 0);
        assertTrue(new Version("10").compareVersions(new Version("9.9.9")) > 0);
        // "1" is read as 1.0.0, so the two compare equal.
        assertEquals(0, new Version("1.0.0").compareVersions(new Version("1")));
        assertEquals(new Version("1.0"), new Version("1"));
        assertNotEquals(new Version("1.0.1"), new Version("1"));
        // Equal versions must share a hash code for the set to collapse all three; leading zeros
        // in "01.00.0" are ignored.
        assertEquals(1, new HashSet<>(Arrays.asList(new Version("1.0"), new Version("1"), new Version("01.00.0"))).size());
        // A null argument compares as lower than any version.
        assertTrue(new Version("0.1").compareVersions(null) > 0);
        // Covers empty text, empty parts from doubled, leading or trailing dots, a letter prefix
        // or suffix, and a sign.
        String[] malformed = {"", "1..2", "1.", ".1", "v1", "-1", "1.2b"};
        for (String text : malformed) {
            try {
                new Version(text);
                fail(text);
            } catch (IllegalArgumentException expected) {
                // refused
            }
        }
    }
}
