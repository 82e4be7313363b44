/*
 * Each test drives the static helpers with hand-built inputs and compares the output against
 * values worked out by hand. The posting test advances Robolectric's main looper to control when
 * posted tasks run.
 */
package com.evbeto.android.camera.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.camera2.params.Face;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Looper;

import com.evbeto.android.camera.controller.FaceInfo;
import com.evbeto.android.camera.controller.FocusArea;
import com.evbeto.android.camera.controller.Size2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The coordinate maps between the camera's -1000..1000 area space and camera2 pixels, and the
 * posting of a task once per id.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {

    @Test
    public void areasAndFacesMapBetweenAreaSpaceAndPixels() {
        // Worked for 2000x1000: x = (-500+1000)*2000/2000 = 500 and right = 1500, so the width is
        // 1000. y = (-1000+1000)*1000/2000 = 0 and bottom = 500, so the height is 500. The weight
        // 3 carries over unchanged.
        MeteringRectangle[] rects = CameraUtils.toMeteringRects(
                new FocusArea[]{new FocusArea(new Rect(-500, -1000, 500, 0), 3)}, new Size2(2000, 1000));
        assertEquals(new MeteringRectangle(500, 0, 1000, 500, 3), rects[0]);

        // Going back, a pixel coordinate c on a side of length n maps to c*2000/n-1000. So 480 of
        // 1920 and 270 of 1080 give -500, 1440 and 810 give 500, and the mouth's 960 gives 0.
        // Score 90 and id 7 pass through unchanged.
        Face face = new Face(new Rect(480, 270, 1440, 810), 90, 7, new Point(480, 270), new Point(1440, 270),
                new Point(960, 810));
        FaceInfo info = CameraUtils.toFaces(new Face[]{face}, new Size2(1920, 1080))[0];
        assertEquals(new Rect(-500, -500, 500, 500), info.bounds);
        assertEquals(new Point(-500, -500), info.leftEye);
        assertEquals(new Point(500, -500), info.rightEye);
        assertEquals(new Point(0, 500), info.mouth);
        assertEquals(7, info.id);
        assertEquals(90, info.score);

        // Simple face detection reports no landmarks
        info = CameraUtils.toFaces(new Face[]{new Face(new Rect(480, 270, 1440, 810), 50)}, new Size2(1920, 1080))[0];
        assertEquals(new Rect(-500, -500, 500, 500), info.bounds);
        assertNull(info.leftEye);
        assertNull(info.mouth);
    }

    @Test
    public void postOnceDropsRepeatsWhileItsTaskIsPending() {
        final int[] runs = new int[2];
        CameraUtils.postOnce(1, () -> runs[0]++);
        CameraUtils.postOnce(1, () -> runs[0] += 10);
        CameraUtils.postOnceDelayed(2, () -> runs[1]++, 100);
        // idle runs only tasks already due, so the delayed id 2 still waits. The repeat for id 1
        // was dropped, which leaves runs[0] at 1 rather than 11.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new int[]{1, 0}, runs);

        // Once the task ran its id may be posted again
        CameraUtils.postOnce(1, () -> runs[0]++);
        // Advancing the clock 100 ms runs both the delayed task and the re-posted id 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertArrayEquals(new int[]{2, 1}, runs);
    }
}
