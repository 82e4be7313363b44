/*
 * Drives Main and CompatCamera on Robolectric, on a device reporting camera level FULL with back
 * camera "0" and front camera "1". No real pipeline runs: RecordingSession keeps the latest
 * repeating request and the last capture callback in static fields. Tests read that request to see
 * what the settings produced, and call the callback to fake an autofocus result. Every UI step is
 * followed by idle, which advances the main looper past the paused choreographer's frames, before
 * its effect is asserted. Other tests cover a device that throws on request creation and camera
 * switching in both modes.
 */
package com.evbeto.android.camera.controller.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraDeviceImpl;
import android.hardware.camera2.params.StreamConfiguration;
import android.hardware.camera2.params.StreamConfigurationDuration;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Range;
import android.util.Rational;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.evbeto.android.camera.controller.CameraCompat;
import com.evbeto.android.camera.controller.CameraController;
import com.evbeto.android.camera.controller.CameraParameters;
import com.evbeto.android.camera.controller.Size2;
import com.evbeto.android.camera.legacy.LegacyCamera;
import com.evbeto.android.cinema.Main;
import com.evbeto.android.cinema.MainRecordingTest;
import com.evbeto.android.cinema.R;
import com.evbeto.android.cinema.StandInCamera;
import com.evbeto.android.cinema.StandInDevice;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.values.ExposureTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowCameraDeviceImpl;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.TotalCaptureResultBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Surface mode (camera level FULL): Main opens the camera through Camera2Factory and records through
 * the recorder's surface; what CameraSettings changes reaches the repeating capture request.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CompatCameraTest.RecordingSession.class, qualifiers = "land")
public class CompatCameraTest {

    /** Robolectric's capture session, keeping the last repeating request and capture callback. */
    @Implements(CameraCaptureSessionImpl.class)
    public static class RecordingSession extends ShadowCameraCaptureSessionImpl {
        static CaptureRequest repeating;
        static CameraCaptureSession.CaptureCallback captureCallback;

        @Implementation
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback,
                                          Handler handler) {
            // Only the request is kept. The callback passed here is dropped, so no result ever
            // arrives for the repeating request; the returned 1 stands in as the sequence id.
            repeating = request;
            return 1;
        }

        @Implementation
        protected int capture(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            // The last single capture's callback, which focusLocked answers; each new capture
            // replaces it.
            captureCallback = callback;
            return 1;
        }
    }

    /** A device that is gone by the time a request is made. */
    @Implements(CameraDeviceImpl.class)
    public static class GoneDevice extends ShadowCameraDeviceImpl {
        @Implementation
        protected CaptureRequest.Builder createCaptureRequest(int template) {
            // Every request creation fails as if the camera had been disconnected.
            return GoneDevice.<RuntimeException>fail(new CameraAccessException(CameraAccessException.CAMERA_DISCONNECTED));
        }

        /** Throws the checked exception that the real method declares and the shadowed one does not. */
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> CaptureRequest.Builder fail(Throwable e) throws T {
            // T is inferred as RuntimeException at the call site, and the cast is erased at run
            // time. The checked CameraAccessException therefore leaves a method that declares no
            // checked exception.
            throw (T) e;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    private static CameraCharacteristics characteristics(int facing) {
        // Robolectric creates empty characteristics; the shadow's set fills in each key used
        // below.
        CameraCharacteristics c = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics s = Shadow.extract(c);
        // One 1920 by 1080 output with a minimum frame duration of 33333333 ns, about 1/30 s, so
        // each camera offers that single size.
        StreamConfiguration[] sizes = {new StreamConfiguration(0x22, 1920, 1080, false)};
        StreamConfigurationDuration[] durations = {new StreamConfigurationDuration(0x22, 1920, 1080, 33333333L)};
        s.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, new StreamConfigurationMap(sizes, durations,
                new StreamConfigurationDuration[0], null, null, null, null, null, null, null, null, null, null, null,
                null, null, null, false));
        s.set(CameraCharacteristics.LENS_FACING, facing);
        // A 4000 by 3000 active array, the base for the zoom crop checked later.
        s.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, new Rect(0, 0, 4000, 3000));
        // Manual focus distance is in diopters from 0 up to this value; the 2.5 used later lies
        // inside that range.
        s.set(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE, 10f);
        s.set(CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES, new int[]{0, 1, 2, 3});
        s.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, true);
        // Compensation from -4 to 4 in steps of 1/2, which is -2 EV to +2 EV.
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, new Range<>(-4, 4));
        s.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_STEP, new Rational(1, 2));
        s.set(CameraCharacteristics.CONTROL_AE_LOCK_AVAILABLE, true);
        s.set(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM, 4f);
        // Only 15 to 30 and 30 to 30 are listed; the fixed 24 fps range asserted later is neither
        // of them.
        s.set(CameraCharacteristics.CONTROL_AE_AVAILABLE_TARGET_FPS_RANGES,
                new Range[]{new Range<>(15, 30), new Range<>(30, 30)});
        // Exposure from 1 ms to 1 s in nanoseconds, and ISO from 100 to 1600.
        s.set(CameraCharacteristics.SENSOR_INFO_EXPOSURE_TIME_RANGE, new Range<>(1000000L, 1000000000L));
        s.set(CameraCharacteristics.SENSOR_INFO_SENSITIVITY_RANGE, new Range<>(100, 1600));
        return c;
    }

    @Before
    public void installSurfaceModeDevice() {
        StandInDevice.install();
        // CameraCompatTest shows that FULL level puts the device in surface mode when nothing else
        // forces compatibility.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_LEVEL_FULL, true);
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        shadowOf(manager).addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK));
        shadowOf(manager).addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT));
        // Without this reset, the previous test's request could satisfy assertions before any
        // session ran here.
        RecordingSession.repeating = null;
        // Clears sticky tier events, so a tier from another test cannot force compatibility mode.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** Runs what is due, frames included (a paused choreographer holds posts until its frame). */
    private static void idle() {
        // 50 ms spans several of the 16 ms frames set in the recording test, which is enough to
        // release posts held by the paused choreographer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** The camera reports focus locked, which starts a take the shutter asked for. */
    private static void focusLocked() {
        // Answers the stored capture callback with a result that sets only CONTROL_AF_STATE,
        // passing null for the session and the request.
        RecordingSession.captureCallback.onCaptureCompleted(null, null, TotalCaptureResultBuilder.newBuilder()
                .set(CaptureResult.CONTROL_AF_STATE, CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED).build());
    }

    @Test
    @Config(shadows = MainRecordingTest.FailingRecorder.class)
    public void mainRecordsThroughTheRecorderSurfaceAndSettingsReachTheRequest() {
        // setup runs the activity through create, start and resume.
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        SurfaceView preview = main.findViewById(R.id.previewSurface);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(preview).getFakeSurfaceHolder();
        // surfaceCreated is sent by hand to every callback registered on the fake holder.
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        idle();
        // From here on, frame callbacks wait for a 16 ms frame, which idle's 50 ms step reaches.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));

        // The preview session runs, and the recorder prepared ahead feeds on the camera
        assertTrue(ReflectionHelpers.getField(main, "camera") instanceof CompatCamera);
        MediaRecorder recorder = ReflectionHelpers.getField(main, "mediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, shadowOf(recorder).getState());
        Surface surface = recorder.getSurface();
        // The recorder's surface is already a target of the preview request before any take
        // starts.
        assertTrue(RecordingSession.repeating.getTargets().contains(surface));

        // The shutter autofocuses; the focused result starts the take
        main.findViewById(R.id.cCapture).performClick();
        idle();
        focusLocked();
        idle();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());

        // EV, flash and focus changed through CameraSettings reach the record request
        CameraSettings settings = ReflectionHelpers.getField(main, "cameraSettings");
        assertTrue(settings.setEv(2));
        settings.setFlashMode(4);
        assertTrue(settings.setFocusMode(1));
        // No idle follows the setting calls: each change rebuilds the repeating request at once.
        // Flash mode 4 arrives as torch and focus mode 1 as macro.
        CaptureRequest request = RecordingSession.repeating;
        assertEquals(2, (int) request.get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        assertEquals(CaptureRequest.FLASH_MODE_TORCH, (int) request.get(CaptureRequest.FLASH_MODE));
        assertEquals(CaptureRequest.CONTROL_AF_MODE_MACRO, (int) request.get(CaptureRequest.CONTROL_AF_MODE));
        // The settings changes keep the recorder surface among the targets, so the take goes on.
        assertTrue(request.getTargets().contains(surface));

        // The second press stops the take; the camera goes on feeding the next prepared recorder
        main.findViewById(R.id.cCapture).performClick();
        idle();
        // The finished take's recorder is released, not reused.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
        MediaRecorder next = ReflectionHelpers.getField(main, "mediaRecorder");
        assertNotSame(recorder, next);
        assertTrue("the camera stays open after a take",
                RecordingSession.repeating.getTargets().contains(next.getSurface()));

        // Leaving the screen mid-take ends the take and keeps its file; back, the next take starts
        main.findViewById(R.id.cCapture).performClick();
        idle();
        focusLocked();
        idle();
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(next).getState());
        controller.pause();
        // Pausing the activity stops the take.
        assertFalse(ReflectionHelpers.getField(main, "recording"));
        // last_uri holds the stopped take's Uri; with the empty default the file check fails.
        String take = PreferenceManager.getDefaultSharedPreferences(context).getString("last_uri", "");
        assertTrue(take, new File(Uri.parse(take).getPath()).exists());
        controller.resume();
        idle();

        // A start that fails lets its recorder go; the next one is prepared on the camera
        MediaRecorder failing = ReflectionHelpers.getField(main, "mediaRecorder");
        MainRecordingTest.FailingRecorder.fail = true;
        try {
            main.findViewById(R.id.cCapture).performClick();
            idle();
            focusLocked();
            idle();
        } finally {
            // Reset in finally, so the static flag cannot fail recorders in later tests if an
            // assertion throws.
            MainRecordingTest.FailingRecorder.fail = false;
        }
        assertFalse(ReflectionHelpers.getField(main, "recording"));
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(failing).getState());
        MediaRecorder prepared = ReflectionHelpers.getField(main, "mediaRecorder");
        assertEquals(ShadowMediaRecorder.STATE_PREPARED, shadowOf(prepared).getState());
        // A fresh recorder is prepared and fed by the camera without the screen being reopened.
        assertTrue(RecordingSession.repeating.getTargets().contains(prepared.getSurface()));
        main.findViewById(R.id.cCapture).performClick();
        idle();
        focusLocked();
        idle();
        assertTrue(ReflectionHelpers.getField(main, "recording"));
        // Runs the rest of the lifecycle, leaving the activity destroyed.
        controller.pause().stop().destroy();
    }

    @Test
    public void camera2SettingsBecomeRequestKeys() {
        // Opens back camera "0" directly, without Main; idle lets the asynchronous open callbacks
        // run.
        CompatCamera camera = Camera2Factory.open(context, 0);
        idle();
        camera.setPreviewDisplay(new SurfaceView(context).getHolder());
        camera.startPreview();
        idle();
        // Settings are applied through this camera, and the test reads their effect in its
        // repeating request.
        CameraSettings settings = new CameraSettings(context, camera);

        // Shutter priority turns auto exposure off and sends the exposure time and lowest ISO
        settings.setExposureMode(5);
        // The value string is the time in nanoseconds: 1/60 s is 16666666 ns after truncation,
        // inside the 1 ms to 1 s range.
        settings.setExposureTime(new ExposureTime(1 / 60.0, "16666666"));
        CaptureRequest request = RecordingSession.repeating;
        assertEquals(CaptureRequest.CONTROL_AE_MODE_OFF, (int) request.get(CaptureRequest.CONTROL_AE_MODE));
        assertEquals(16666666L, (long) request.get(CaptureRequest.SENSOR_EXPOSURE_TIME));
        // 100 is the bottom of the 100 to 1600 sensitivity range.
        assertEquals(100, (int) request.get(CaptureRequest.SENSOR_SENSITIVITY));

        // Zoom crops the middle of the active array; a fixed frame rate is a fps range in frames
        assertTrue(settings.setZoomByRatio(2.0f));
        // setFrameRate is static, yet its change shows up in this camera's request.
        CameraSettings.setFrameRate(24);
        request = RecordingSession.repeating;
        assertEquals(new Rect(1000, 750, 3000, 2250), request.get(CaptureRequest.SCALER_CROP_REGION));
        assertEquals(new Range<>(24, 24), request.get(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE));

        // Manual focus turns autofocus off and sends the distance; the AE lock is sent
        assertTrue(settings.setFocusMode(6));
        // The 2.5 is sent as LENS_FOCUS_DISTANCE unchanged.
        settings.setManualFocus(2.5f);
        settings.setAeLock(true);
        request = RecordingSession.repeating;
        assertEquals(CaptureRequest.CONTROL_AF_MODE_OFF, (int) request.get(CaptureRequest.CONTROL_AF_MODE));
        assertEquals(2.5f, request.get(CaptureRequest.LENS_FOCUS_DISTANCE), 0f);
        assertTrue(request.get(CaptureRequest.CONTROL_AE_LOCK));

        // The switch control asks camera2 for the front camera
        assertEquals(1, CameraCompat.findFrontCameraId(context));
        shadowOf((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).removeCamera("1");
        // With no front camera the id is -1, the negative value CameraSwitchButton turns into
        // onNoFrontCamera.
        assertEquals(-1, CameraCompat.findFrontCameraId(context));
    }

    @Test
    @Config(shadows = GoneDevice.class)
    public void aDeviceGoneAsItOpensIsLetGoAndSettingsStayInTheState() {
        CompatCamera camera = Camera2Factory.open(context, 0);
        camera.setPreviewDisplay(new SurfaceView(context).getHolder());
        // Under GoneDevice every request creation throws; none of these calls may let that reach
        // the test.
        camera.startPreview();
        idle();
        CameraParameters parameters = camera.getParameters();
        parameters.setFlashMode("torch");
        camera.apply(parameters);
        // The flash mode is read back from the controller's parameters, showing the setting was
        // stored even though no request could carry it.
        assertEquals("torch", camera.getParameters().getFlashMode());
    }

    /** Back to front to back, in compatibility and in surface mode: each take stays, each camera uses its own sizes. */
    @Test
    @Config(shadows = StandInCamera.class)
    public void switchingBackToFrontToBackKeepsEachTakeAndEachCameraRecordsASizeItLists() {
        // Paused for every activity in this test, matching what idle's 50 ms steps expect.
        ShadowChoreographer.setPaused(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        List<File> takes = new ArrayList<>();
        for (boolean compatibility : new boolean[]{true, false}) {
            // true forces compatibility mode; false leaves the choice to the FULL level set in
            // @Before.
            prefs.edit().putBoolean("force_v1", compatibility).commit();
            // Cleared so no sticky event from the previous pass carries into this one.
            EventBus.getDefault().removeAllStickyEvents();
            ActivityController<Main> controller = null;
            // Three activities per pass: back first, then front after one switch, then back again
            // after a second switch.
            for (int facing = 0; facing < 3; facing++) {
                if (controller != null) {
                    // The switch is pressed on the old activity before it is destroyed; the next
                    // activity is then checked against the facing the switch should have selected.
                    controller.get().findViewById(R.id.cCameraSwitch).performClick();
                    controller.pause().stop().destroy();
                }
                controller = Robolectric.buildActivity(Main.class).setup();
                Main main = controller.get();
                ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) main.findViewById(R.id.previewSurface)).getFakeSurfaceHolder();
                for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                    callback.surfaceCreated(holder);
                }
                idle();
                CameraController camera = ReflectionHelpers.getField(main, "camera");
                // Only the back camera in surface mode gets CompatCamera. The front camera, and
                // every camera in compatibility mode, get the legacy controller.
                assertEquals(!compatibility && facing != 1, camera instanceof CompatCamera);
                main.findViewById(R.id.cCapture).performClick();
                idle();
                // Each controller kind needs its own focus answer: a camera2 capture result, or
                // the legacy autofocus callback when the legacy camera asked for focus.
                if (camera instanceof CompatCamera) {
                    focusLocked();
                } else if (shadowOf(((LegacyCamera) camera).getCamera()).hasRequestedAutoFocus()) {
                    shadowOf(((LegacyCamera) camera).getCamera()).invokeAutoFocusCallback(true, ((LegacyCamera) camera).getCamera());
                }
                idle();
                assertTrue("recording facing " + facing, ReflectionHelpers.getField(main, "recording"));
                ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(main, "mediaRecorder"));
                // The size the recorder was given must be one this camera lists for video, so a
                // size from the other camera cannot carry over.
                Size2 recorded = new Size2(recorder.getVideoWidth(), recorder.getVideoHeight());
                CameraParameters parameters = camera.getParameters();
                assertTrue(recorded + " facing " + facing, parameters.getSupportedVideoSizes().contains(recorded));
                assertTrue(parameters.getSupportedPreviewSizes().contains(parameters.getPreviewSize()));
                main.findViewById(R.id.cCapture).performClick();
                idle();
                // Each take's file is collected from last_uri after the stop.
                takes.add(new File(Uri.parse(prefs.getString("last_uri", "")).getPath()));
            }
            controller.pause().stop().destroy();
        }
        for (File take : takes) {
            assertTrue(take.getName(), take.exists());
        }
        // Two passes of three takes make six, and six distinct paths show that no take overwrote
        // another.
        assertEquals(takes.toString(), 6, new HashSet<>(takes).size());
    }
}
