/*
 * Checks how Resolution reads the "WxH" text form, and how ResolutionList picks the largest
 * fitting size and orders sizes. Text that does not parse gives a 0x0 size, and findLargestFit
 * also gives 0x0 when no size fits.
 */
package com.evbeto.android.cinema.sizes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The "WxH" form of a size, and the list's largest fit and order.
 */
@RunWith(RobolectricTestRunner.class)
public class ResolutionTest {

    @Test
    public void sizeIsReadFromWidthXHeightElseZero() {
        assertEquals(new Resolution(1920, 1080), new Resolution("1920x1080"));
        // Only a lower-case x between two numbers is read; a capital X, a missing part, letters, a
        // third part or empty text all give 0x0.
        String[] unreadable = {"1920X1080", "1920x", "axb", "1x2x3", ""};
        for (String text : unreadable) {
            assertEquals(text, "0x0", new Resolution(text).toString());
        }
        assertTrue(new Resolution("4096x2160").isUhd());
    }

    @Test
    public void largestFitIsTheLargestAreaWithinAndTheListSortsLargestFirst() {
        ResolutionList list = new ResolutionList(null);
        list.add(new Resolution(640, 480));
        list.add(new Resolution(1920, 1080));
        list.add(new Resolution(1080, 1920));
        list.add(new Resolution(3840, 2160));
        list.add(new Resolution(1280, 720));
        // 1080x1920 has the same area as 1920x1080 but is too tall for 1088, so the landscape size
        // is picked.
        assertEquals("1920x1080", list.findLargestFit(1920, 1088).toString());
        assertEquals("1280x720", list.findLargestFit(1280, 720).toString());
        // Every listed size is bigger than 320x240, so nothing fits and the 0x0 size comes back.
        assertEquals("0x0", list.findLargestFit(320, 240).toString());
        list.sortDescending();
        assertEquals(new Resolution(3840, 2160), list.get(0));
        // equal areas keep their order
        assertEquals(new Resolution(1920, 1080), list.get(1));
        assertEquals(new Resolution(1080, 1920), list.get(2));
        assertEquals(new Resolution(640, 480), list.get(4));
        // Only the area is checked at index 3; 1280x720 is the one size whose area lies between
        // 1920x1080 and 640x480.
        assertEquals(1280 * 720, list.get(3).area());
    }
}
