/*
 * Exercises LegacyCameraParameters through the CameraParameters interface as a flat store keyed by
 * string. The first test writes with set and reads back with get, then copies the whole map
 * through flatten and unflatten. The second loads list-valued keys with one unflatten call and
 * reads them through the typed getters, checking which inputs come back as null.
 */
package com.evbeto.android.camera.legacy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evbeto.android.camera.controller.CameraParameters;
import com.evbeto.android.camera.controller.Size2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/**
 * The key/value store behind every camera's parameters: what set writes comes back through get and
 * flatten, separators are refused, and list values parse as the camera writes them.
 */
@RunWith(RobolectricTestRunner.class)
public class LegacyCameraParametersTest {

    @Test
    public void setValuesRoundTripThroughFlattenAndSeparatorsAreRefused() {
        CameraParameters p = new LegacyCameraParameters();
        p.set("zoom", 3);
        p.set("focus-mode", "auto");
        p.setPreviewFpsRange(15000, 30000);
        // A value holding ';' or '=' is refused and the stored value is left as it was, so
        // focus-mode stays "auto". A key containing '=' is dropped, and so is note, because its
        // value contains '='.
        p.set("focus-mode", "macro;zoom=0");
        p.set("bad=key", "x");
        p.set("note", "a=b");
        assertEquals("auto", p.get("focus-mode"));
        assertEquals(3, p.getInt("zoom"));
        assertNull(p.get("bad=key"));
        assertNull(p.get("note"));

        // unflatten replaces everything, splits at the first '=' and drops pieces without one
        CameraParameters copy = new LegacyCameraParameters();
        copy.set("stale", "1");
        // Worked count: flatten yields the three keys set above, junk adds nothing and vendor adds
        // a fourth. That is why flatten of the copy splits into exactly 4 pieces.
        copy.unflatten(p.flatten() + ";junk;vendor=a=b");
        assertNull(copy.get("stale"));
        assertEquals(3, copy.getZoom());
        assertEquals("auto", copy.getFocusMode());
        assertEquals("15000,30000", copy.get("preview-fps-range"));
        assertEquals("a=b", copy.get("vendor"));
        assertEquals(4, copy.flatten().split(";").length);
    }

    @Test
    public void listsSizesAndFpsRangesParse() {
        CameraParameters p = new LegacyCameraParameters();
        // Entries that do not parse as WxH, such as "wide", are skipped. video-size-values holds
        // only such entries, so it yields null rather than an empty list.
        p.unflatten("preview-size-values=1920x1080,wide,640x480;video-size-values=wide"
                + ";whitebalance-values=auto,daylight;zoom-ratios=100,150,200"
                + ";preview-fps-range-values=(15000,30000),(30000,30000)");
        assertEquals(Arrays.asList(new Size2(1920, 1080), new Size2(640, 480)), p.getSupportedPreviewSizes());
        assertNull(p.getSupportedVideoSizes());
        assertEquals(Arrays.asList("auto", "daylight"), p.getSupportedWhiteBalance());
        assertEquals(Arrays.asList(100, 150, 200), p.getZoomRatios());
        // Keys that were never loaded give null for lists and 0 for the numeric getters.
        assertNull(p.getSupportedFlashModes());
        assertEquals(0, p.getMaxNumFocusAreas());
        assertEquals(0f, p.getExposureCompensationStep(), 0f);

        List ranges = p.getSupportedPreviewFpsRange();
        assertEquals(2, ranges.size());
        assertArrayEquals(new int[]{15000, 30000}, (int[]) ranges.get(0));
        assertArrayEquals(new int[]{30000, 30000}, (int[]) ranges.get(1));
        // Ranges must be wrapped in parentheses. A bare pair parses to nothing and the getter
        // returns null.
        p.set("preview-fps-range-values", "15000,30000");
        assertNull(p.getSupportedPreviewFpsRange());
    }
}
