/*
 * Each test registers CamcorderProfiles through Robolectric's shadow with the profile helper, then
 * reads them back through CameraProfiles' static methods. The sticky CameraTierEvent picks whose
 * profiles count: no event means camera 0 and tier 9 means camera 1. tearDown removes that event
 * so it cannot carry into the next test.
 */
package com.evbeto.android.cinema;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.CamcorderProfile;
import android.media.MediaRecorder;

import com.evbeto.android.cinema.sizes.Resolution;
import com.evbeto.android.cinema.sizes.ResolutionList;
import com.evbeto.android.corecamera.events.CameraTierEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamcorderProfile;

import java.util.Collections;

/**
 * The video sizes, their labels and the best profile, from the camcorder profiles of the camera
 * that the tier names. Main runs first on the stand-in back camera; each test then sets its own
 * profiles.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class)
public class CameraProfilesTest {
    private Main main;

    @Before
    public void setUp() {
        StandInDevice.install();
        main = Robolectric.buildActivity(Main.class).setup().get();
        // Clears whatever profiles exist once Main has started, so every list below holds only
        // what the test adds.
        ShadowCamcorderProfile.reset();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeStickyEvent(CameraTierEvent.class);
    }

    /**
     * Every profile shares one set of rates and encoders and differs only in camera, quality and
     * size. It is registered under that camera and quality, and the same instance is returned so
     * getBestProfile can be checked with assertSame.
     */
    private static CamcorderProfile profile(int camera, int quality, int width, int height) {
        CamcorderProfile profile = ShadowCamcorderProfile.createProfile(30, quality, MediaRecorder.OutputFormat.MPEG_4,
                MediaRecorder.VideoEncoder.H264, 1000000, 30, width, height, MediaRecorder.AudioEncoder.AAC,
                128000, 48000, 2);
        ShadowCamcorderProfile.addProfile(camera, quality, profile);
        return profile;
    }

    @Test
    public void sizeListHoldsTheTiersProfilesAndTheCameraSizesLargestFirst() {
        profile(0, CamcorderProfile.QUALITY_QVGA, 320, 240);
        profile(0, CamcorderProfile.QUALITY_480P, 720, 480);
        profile(0, CamcorderProfile.QUALITY_720P, 1280, 720);
        profile(1, CamcorderProfile.QUALITY_CIF, 352, 288);
        // Camera 1's CIF entry is left out because no tier event is posted. Camera 0's three sizes
        // come back ordered by area, largest first.
        assertEquals("[1280x720, 720x480, 320x240]", CameraProfiles.listVideoSizes(main, false).toString());
        assertTrue(CameraProfiles.isMissingSize(main, new Resolution(640, 480)));
        assertFalse(CameraProfiles.isMissingSize(main, new Resolution(720, 480)));

        // the camera's own sizes join, each once, in order of area
        ResolutionList withCamera = CameraProfiles.listVideoSizes(main, true);
        assertEquals(1, Collections.frequency(withCamera, new Resolution(1280, 720)));
        assertEquals(withCamera.indexOf(new Resolution(720, 480)) + 1, withCamera.indexOf(new Resolution(640, 480)));

        EventBus.getDefault().postSticky(new CameraTierEvent(9));
        assertEquals("[352x288]", CameraProfiles.listVideoSizes(main, false).toString());
    }

    @Test
    public void labelsNameSizeAspectAndStandard() {
        // The quality constants only pick the slot; the labels come from the sizes. Worked:
        // 3840*2160 = 8294400 rounds to 8.3 MP. Sizes whose ratio has no listed name, such as
        // 2048x1080 or 1920x1088, get no aspect part, and 720x576 (414720) precedes 800x480
        // (384000) by area.
        profile(0, CamcorderProfile.QUALITY_1080P, 3840, 2160);
        profile(0, CamcorderProfile.QUALITY_720P, 1920, 1088);
        profile(0, CamcorderProfile.QUALITY_480P, 720, 480);
        profile(0, CamcorderProfile.QUALITY_CIF, 720, 576);
        profile(0, CamcorderProfile.QUALITY_QVGA, 800, 480);
        profile(0, CamcorderProfile.QUALITY_QCIF, 2048, 1080);
        assertArrayEquals(new String[] {"3840x2160 (8.3 MP 16:9 4K UHD)", "2048x1080 (2.2 MP 2K)",
                "1920x1088 (2.1 MP Full HD)", "720x576 (0.4 MP PAL SD)", "800x480 (0.4 MP 15:9 SD)",
                "720x480 (0.3 MP 3:2 NTSC SD)"}, CameraProfiles.getSizeLabels(main, false));
        assertArrayEquals(new String[] {"3840x2160", "2048x1080", "1920x1088", "720x576", "800x480", "720x480"},
                CameraProfiles.getSizeNames(main, false));
    }

    @Test
    public void bestProfileIsHighThen1080pThen720pThen480pThenCif() {
        assertNull(CameraProfiles.getBestProfile());
        int[] qualities = {CamcorderProfile.QUALITY_CIF, CamcorderProfile.QUALITY_480P,
                CamcorderProfile.QUALITY_720P, CamcorderProfile.QUALITY_1080P, CamcorderProfile.QUALITY_HIGH};
        // Qualities are added from least to most preferred, and each newly added one must take
        // over. That fixes the order HIGH, 1080P, 720P, 480P, CIF.
        for (int quality : qualities) {
            assertSame(profile(0, quality, 640, 480), CameraProfiles.getBestProfile());
        }
        // the front camera's own
        CamcorderProfile front = profile(1, CamcorderProfile.QUALITY_480P, 640, 480);
        EventBus.getDefault().postSticky(new CameraTierEvent(9));
        assertSame(front, CameraProfiles.getBestProfile());
    }
}
