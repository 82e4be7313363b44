package com.evbeto.android.corecamera;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.preference.PreferenceManager;

import com.evbeto.android.camera.legacy.LegacyCamera;
import com.evbeto.android.cinema.StandInCamera;
import com.evbeto.android.cinema.StandInDevice;

import java.io.File;
import java.io.FileNotFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * CameraSettings on the stand-in legacy camera: its setters reach the camera parameters, and the
 * rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class)
public class CameraSettingsTest {

    /**
     * Taken from the Robolectric application; the preference store that CameraSettings reads
     * belongs to this context.
     */
    private Context context;
    /**
     * Set by each call to open; param always reads from the camera that was opened last.
     */
    private Camera camera;

    @Before
    public void setUp() {
        StandInDevice.install();
        context = RuntimeEnvironment.getApplication();
    }

    /** Opens camera id; isoParameters, when given, replace its "iso" and "iso-values" keys. */
    private CameraSettings open(int id, String isoParameters) {
        // The old keys are removed first, and the new ones are added by parsing the flattened list
        // plus the extra semicolon-separated pairs.
        camera = Camera.open(id);
        if (isoParameters != null) {
            Camera.Parameters p = camera.getParameters();
            p.remove("iso");
            p.remove("iso-values");
            p.unflatten(p.flatten() + ";" + isoParameters);
            camera.setParameters(p);
        }
        // Must be called after the ISO rewrite, so that CameraSettings sees the replaced keys from
        // the start.
        return new CameraSettings(context, LegacyCamera.wrap(camera));
    }

    private String param(String key) {
        return camera.getParameters().get(key);
    }

    @Test
    public void settersReachTheCameraAndSavedSettingsRoundTrip() {
        CameraSettings settings = open(0, null);
        // Integer codes map to parameter strings, as the checks below show: flash mode 4 gives
        // torch, focus mode 4 gives infinity, and metering mode 2 gives a centred area of 250 on
        // each side.
        assertTrue(settings.setEv(2));
        settings.setWhiteBalance("daylight");
        settings.setFlashMode(4);
        assertTrue(settings.setFocusMode(4));
        settings.setIso(400);
        assertTrue(settings.setStabilization(true));
        assertTrue(settings.setZoomByRatio(2.0f));
        settings.setAeLock(true);
        settings.setAwbLock(true);
        settings.setMeteringMode(2);
        // setFrameRate is static and applies to the next camera parameters written, which is why
        // preview-fps-range reads 24000,24000 below.
        CameraSettings.setFrameRate(24);
        // Antibanding is taken from preferences and not from a setter; value "1" comes out as
        // 50hz.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("antibanding", "1").commit();

        assertEquals("2", param("exposure-compensation"));
        assertEquals("daylight", param("whitebalance"));
        assertEquals("torch", param("flash-mode"));
        assertEquals("infinity", param("focus-mode"));
        assertEquals("400", param("iso"));
        assertEquals("true", param("video-stabilization"));
        assertEquals("2", param("zoom"));
        assertEquals("true", param("auto-exposure-lock"));
        assertEquals("true", param("auto-whitebalance-lock"));
        assertEquals("(-250,-250,250,250,1)", param("metering-areas"));
        assertEquals("24000,24000", param("preview-fps-range"));
        assertEquals("50hz", param("antibanding"));

        // Saving before release lets the new CameraSettings on the same camera id apply these
        // values to the new camera.
        settings.saveSettings();
        camera.release();
        CameraSettings restored = open(0, null);
        assertEquals(2, restored.getEv());
        assertEquals(400, restored.getIsoValue());
        assertEquals(4, restored.getFocusMode());
        assertEquals(4, restored.getFlashMode());
        assertTrue(restored.isStabilizationOn());
        assertEquals("2", param("exposure-compensation"));
        assertEquals("daylight", param("whitebalance"));
        assertEquals("torch", param("flash-mode"));
        assertEquals("infinity", param("focus-mode"));
        assertEquals("400", param("iso"));
        assertEquals("true", param("video-stabilization"));
        assertEquals("50hz", param("antibanding"));
    }

    @Test
    public void evAndBracketingStayInsideTheEvRange() {
        CameraSettings settings = open(0, null);
        // 5 is outside the EV range, while -4 is inside it.
        assertFalse(settings.setEv(5));
        assertTrue(settings.setEv(-4));
        assertTrue(settings.setBrkNumShots(3));
        // At EV -4 a bracket spread beyond the lower bound is refused, both for a wider stop index
        // and for more shots.
        assertFalse(settings.setBrkStopIndex(1));
        assertFalse(settings.setBrkNumShots(4));
        assertTrue(settings.setEv(0));
        // Moving EV to 0 leaves room for stop index 2, while a negative stop index is always
        // refused.
        assertTrue(settings.setBrkStopIndex(2));
        assertFalse(settings.setBrkStopIndex(-1));
        // With three shots at stop index 2 set, EV 3 would push the bracket out of range, but EV 2
        // fits.
        assertFalse(settings.setEv(3));
        assertTrue(settings.setEv(2));
        assertEquals("2", param("exposure-compensation"));
        // Five shots need the narrower stop index 1; once it is set, five is accepted and seven is
        // not.
        assertFalse(settings.setBrkNumShots(5));
        assertTrue(settings.setBrkStopIndex(1));
        assertTrue(settings.setBrkNumShots(5));
        assertFalse(settings.setBrkNumShots(7));
        assertEquals(5, settings.getBrkNumShots());
        assertEquals(1, settings.getBrkStopIndex());
    }

    @Test
    public void isoSnapsToTheListedValuesAndStepsWithinThem() {
        CameraSettings settings = open(0, null);
        settings.setIso(1600);
        assertEquals("800", param("iso"));
        assertEquals(100, settings.getIsoMin());
        assertEquals(800, settings.getIsoMax());
        settings.setIso(400);
        // raiseIso and lowerIso step to the next listed value and return false at either end.
        assertTrue(settings.raiseIso());
        assertEquals("800", param("iso"));
        assertFalse(settings.raiseIso());
        settings.setIso(200);
        assertTrue(settings.lowerIso());
        assertEquals("100", param("iso"));
        assertFalse(settings.lowerIso());
        // -1 is written as auto.
        settings.setIso(-1);
        assertEquals("auto", param("iso"));
    }

    @Test
    public void isoIsWrittenInTheFormAndKeyTheCameraUses() {
        // Values with an ISO prefix are written in that form, and getIsoMin skips auto and the
        // non-numeric ISO_HJR.
        CameraSettings prefixed = open(0, "iso=auto;iso-values=auto,ISO_HJR,ISO100,ISO200");
        prefixed.setIso(200);
        assertEquals("ISO200", param("iso"));
        assertEquals(100, prefixed.getIsoMin());
        camera.release();

        // On a camera with nv-picture-iso keys the same setters write those keys, and 800 snaps to
        // that list's top value, 400.
        CameraSettings nv = open(0, "nv-picture-iso=auto;nv-picture-iso-values=auto,100,200,400");
        nv.setIso(800);
        assertEquals("400", param("nv-picture-iso"));
        nv.setIso(-1);
        assertEquals("auto", param("nv-picture-iso"));
    }

    @Test
    public void whiteBalanceCyclesThroughTheSupportedPresets() {
        CameraSettings settings = open(0, null);
        // The preset order starts from auto; previous moves to incandescent and next walks through
        // the remaining presets.
        assertTrue(settings.previousWhiteBalance());
        assertEquals("incandescent", param("whitebalance"));
        String[] order = {"fluorescent", "daylight", "cloudy-daylight"};
        for (String preset : order) {
            assertTrue(settings.nextWhiteBalance());
            assertEquals(preset, settings.getWhiteBalance());
            assertEquals(preset, param("whitebalance"));
        }
        // At the last preset next returns false instead of wrapping round.
        assertFalse(settings.nextWhiteBalance());
        assertTrue(settings.previousWhiteBalance());
        assertEquals("daylight", param("whitebalance"));
    }

    @Test
    public void videoModeKeepsOnlyOnOffAndTorchFlashAndPrefersContinuousVideoFocus() {
        CameraSettings settings = open(0, null);
        assertTrue(settings.isFlashModeSupported(0));
        assertTrue(settings.isFlashModeSupported(1));
        assertFalse(settings.isFlashModeSupported(5));
        // Focus mode 5 is written as continuous-picture outside video mode and as continuous-video
        // inside it.
        assertTrue(settings.setFocusMode(5));
        assertEquals("continuous-picture", param("focus-mode"));
        settings.setVideoMode(true);
        // setVideoMode sets recording-hint and narrows the flash modes to the on, off and torch
        // codes.
        assertEquals("true", param("recording-hint"));
        assertTrue(settings.setFocusMode(5));
        assertEquals("continuous-video", param("focus-mode"));
        assertFalse(settings.isFlashModeSupported(0));
        assertFalse(settings.isFlashModeSupported(1));
        assertTrue(settings.isFlashModeSupported(2));
        assertTrue(settings.isFlashModeSupported(4));
        // Asking for mode 0 in video mode records mode 3 and writes off.
        settings.setFlashMode(0);
        assertEquals(3, settings.getFlashMode());
        assertEquals("off", param("flash-mode"));
        settings.setFlashMode(2);
        assertEquals("on", param("flash-mode"));

        // Leaving video brings back the photo flash modes and focus
        settings.setVideoMode(false);
        assertTrue(settings.isFlashModeSupported(0));
        assertTrue(settings.setFocusMode(5));
        assertEquals("continuous-picture", param("focus-mode"));
    }

    @Test
    public void zoomByRatioRoundsUpToTheNextStep() {
        CameraSettings settings = open(0, null);
        // Each row holds the requested ratio, the expected zoom index and the resulting ratio; 1.8
        // rounds up to 2.0 at index 2, 5 is capped at index 4, 0.5 falls to 1.0, and 3.01 goes
        // past index 3 to 4.0.
        float[][] cases = {{1.8f, 2, 2.0f}, {1.5f, 1, 1.5f}, {5f, 4, 4f}, {0.5f, 0, 1f}, {3.01f, 4, 4f}};
        for (float[] c : cases) {
            assertTrue(settings.setZoomByRatio(c[0]));
            assertEquals(String.valueOf((int) c[1]), param("zoom"));
            assertEquals(c[2], settings.getZoomRatio(), 0.001f);
        }
        camera.release();
        CameraSettings front = open(1, null);
        // Camera 1 offers no zoom, so both the ratio setter and stepping report false.
        assertFalse(front.setZoomByRatio(2f));
        assertFalse(front.zoomIn());
    }

    @Test
    public void fileNamePatternsAreCheckedAndBuilt() {
        // Tags in angle brackets are accepted; short names, a leading dot, spaces, slashes,
        // unknown tags and 61 characters are refused.
        assertTrue(CameraSettings.isValidFilenamePattern("IMG_<date>_<counter>"));
        assertTrue(CameraSettings.isValidFilenamePattern("<year4><month><day>-<hour>.<minute>.<second>"));
        assertFalse(CameraSettings.isValidFilenamePattern("ab"));
        assertFalse(CameraSettings.isValidFilenamePattern(".hidden<counter>"));
        assertFalse(CameraSettings.isValidFilenamePattern("my clip"));
        assertFalse(CameraSettings.isValidFilenamePattern("dir/<time>"));
        assertFalse(CameraSettings.isValidFilenamePattern("<unknown>"));
        assertFalse(CameraSettings.isValidFilenamePattern(new String(new char[61]).replace('\0', 'a')));

        CameraSettings settings = open(0, null);
        // The counter is saved as 7 and each counter tag takes the next number: COUNTER writes
        // 0007, counter2 writes 08, and getDscNum reads 9 afterwards.
        settings.saveDscNum(7);
        settings.setEv(-2);
        settings.setIso(400);
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("custom_filename_patterns", "clip<COUNTER>_<counter2>_<ev>_<iso><nope>_<year4><open").commit();
        String name = settings.buildFilename();
        assertTrue(name, name.matches("clip0007_08_-1\\.00_400_\\d{4}"));
        assertEquals(9, settings.getDscNum());
    }

    /** A document provider whose every document is a folder. */
    public static class Folders extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * The projection is ignored except for its column names: the single row always holds the
         * folder MIME type in the first column.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{DocumentsContract.Document.MIME_TYPE_DIR});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void aDocumentTreeFolderIsMeasuredAtItsPrimaryStoragePath() throws Exception {
        String authority = "com.android.externalstorage.documents";
        // The provider is registered under the external storage documents authority and advertised
        // for PROVIDER_INTERFACE, so the tree Uri resolves to it.
        Robolectric.buildContentProvider(Folders.class).create(authority);
        ResolveInfo info = new ResolveInfo();
        info.providerInfo = new ProviderInfo();
        info.providerInfo.authority = authority;
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(DocumentsContract.PROVIDER_INTERFACE), info);
        // Storage location "2" selects the custom folder, a tree whose document id names
        // DCIM/Video on primary storage.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("storage_location", "2")
                .putString("storage_custom_folder", "content://" + authority + "/tree/primary%3ADCIM%2FVideo").commit();
        // The folder is created on disk under external storage before CameraSettings is built.
        new File(Environment.getExternalStorageDirectory(), "DCIM/Video").mkdirs();
        CameraSettings settings = open(0, null);
        assertFalse(settings.getStorageLocation().isRawFile());
        assertEquals(2000000L * 4096, settings.getFreeStorage());
        try {
            settings.getStorageLocation().getOrCreateChild("video/mp4", "MOV_0001.MP4");
            fail("the provider creates no document");
        } catch (FileNotFoundException expected) {
            // as for a folder that can't be written
        }
    }
}
