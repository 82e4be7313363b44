/*
 * Opens camera 0 through CameraCompat on a OnePlus A0001 build with StandInCamera shadowing the
 * camera, then checks which raw-capture keys live only in the settings and which keys make the
 * round trip through apply. It also checks how the raw keys parse their values.
 */
package com.evbeto.android.rawcapture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evbeto.android.camera.controller.CameraCompat;
import com.evbeto.android.camera.controller.CameraController;
import com.evbeto.android.camera.controller.CameraParameters;
import com.evbeto.android.cinema.StandInCamera;
import com.evbeto.android.cinema.StandInDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/**
 * The OnePlus One opens its camera with raw capture settings: the raw keys live in the settings,
 * every other key goes to the camera and comes back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class)
public class RawCaptureSettingsTest {

    @Test
    public void rawKeysStayInTheSettingsAndOtherKeysReachTheCamera() {
        StandInDevice.install();
        // Manufacturer and model are set before openCamera, whose returned controller type is
        // checked next.
        ShadowBuild.setManufacturer("OnePlus");
        ShadowBuild.setModel("A0001");
        CameraController camera = CameraCompat.openCamera(RuntimeEnvironment.getApplication(), 0);
        assertTrue(camera instanceof RawCaptureFactory);

        CameraParameters p = camera.getParameters();
        assertEquals("1", p.get("camera2-raw-supported"));
        // Raw capture is reported as supported but starts switched off.
        assertEquals("0", p.get("camera2-raw-capture"));
        p.set("camera2-raw-capture", "1");
        // Compression is set to 2, which the flag rule below reads as off.
        p.set("camera2-raw-compression", 2);
        p.set("camera2-raw-filename", "take.dng");
        p.set("zoom", 2);
        camera.apply(p);

        CameraParameters read = camera.getParameters();
        assertEquals(1, read.getInt("camera2-raw-capture"));
        // The 2 set above reads back as "0", because compression takes on only for "1" or 1.
        assertEquals("0", read.get("camera2-raw-compression"));
        assertEquals("take.dng", read.get("camera2-raw-filename"));
        // Zoom is an ordinary key, so it reached the camera through apply and came back.
        assertEquals(2, read.getZoom());
        // Focus mode was never set here, so this value comes back from the camera's own
        // parameters.
        assertEquals("continuous-video", read.getFocusMode());

        // Only "1" and 1 turn a raw flag on
        read.set("camera2-raw-capture", "true");
        assertEquals(0, read.getInt("camera2-raw-capture"));
        // These checks run on the read settings object alone, with no apply; compression follows
        // the same rule as capture, so 1 reads back as "1".
        read.set("camera2-raw-compression", 1);
        assertEquals("1", read.get("camera2-raw-compression"));
    }
}
