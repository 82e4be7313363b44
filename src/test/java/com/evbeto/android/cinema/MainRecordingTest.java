/*
 * Every test follows one path. setUp prepares StandInDevice, a paused choreographer and a clean
 * bus, and launch builds and shows Main. shutter and take press the capture button and answer the
 * autofocus request. Assertions then read Main's fields, Robolectric's camera and recorder shadows
 * and the default SharedPreferences. Preferences needed by the first take are written before
 * launch; the rest are written between takes and picked up at the recorder's next start.
 */
package com.evbeto.android.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.evbeto.android.camera.legacy.LegacyCamera;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.TaskRunner;
import com.evbeto.android.corecamera.events.VideoFeaturesEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.util.ReflectionHelpers;

/**
 * Main's takes in compatibility mode (the legacy camera) on the stand-in device: the shutter, the
 * file names, the recorder's settings and limits, the keys and the actions.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class, qualifiers = "land")
public class MainRecordingTest {

    /**
     * Matches the timer text, for example 00:00:01.25: two digits each for hours, minutes and
     * seconds, then two after the point.
     */
    private static final String TIMER = "\\d\\d:\\d\\d:\\d\\d\\.\\d\\d";

    /** Robolectric's recorder, whose start fails while fail is set. */
    @Implements(MediaRecorder.class)
    public static class FailingRecorder extends ShadowMediaRecorder {
        /**
         * The flag is static, so it would outlive the test that sets it; that test resets it in a
         * finally block.
         */
        public static boolean fail;

        @Implementation
        protected void start() {
            // The exception is thrown before super.start, so the shadow's state never reaches
            // recording.
            if (fail) {
                throw new IllegalStateException("start failed");
            }
            super.start();
        }
    }

    private ActivityController<Main> controller;
    private Main main;
    private SharedPreferences prefs;
    private File folder;

    @Before
    public void setUp() {
        StandInDevice.install();
        // With the choreographer paused at 16 ms per frame, frame callbacks run only as the looper
        // clock advances. frame() advances it by 20 ms, which is enough for one frame.
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // Sticky events on the shared default bus survive between tests, so they are cleared
        // before each test and again after it.
        EventBus.getDefault().removeAllStickyEvents();
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Takes are expected in DCIM/Video, and existing() places files there to occupy names.
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Video");
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Pausing here also ends any take left running, as the pause test shows.
            controller.pause().stop().destroy();
        }
        EventBus.getDefault().unregister(RuntimeEnvironment.getApplication());
        EventBus.getDefault().removeAllStickyEvents();
    }

    private void launch() {
        // setup runs the whole start, and one frame then lets the title updater run. Clearing the
        // started activities drops whatever the start itself opened, so later reads see only what
        // the test caused.
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        frame();
        shadowOf(main).clearNextStartedActivities();
    }

    private Camera camera() {
        return ((LegacyCamera) CameraSettings.getCameraDevice()).getCamera();
    }

    private MediaRecorder recorder() {
        // Reads Main's private mediaRecorder field, which is null after a failed start has given
        // the recorder back.
        return ReflectionHelpers.getField(main, "mediaRecorder");
    }

    /** One frame later: the title updater has run. */
    private void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** The shutter: a focus run first, then the take starts; during a take it stops. */
    private void shutter() {
        // The state is read before the click because the click itself changes it.
        boolean stop = main.recording;
        main.findViewById(R.id.cCapture).performClick();
        if (!stop) {
            // Starting first asks the camera for autofocus, and the take begins only when the
            // callback reports success. idle then runs whatever the click posted.
            assertTrue(shadowOf(camera()).hasRequestedAutoFocus());
            shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A whole take; returns the name of the file it wrote. */
    private String take() {
        shutter();
        assertTrue(main.recording);
        shutter();
        assertFalse(main.recording);
        // The file name is the last path segment of the URI that stopping stored under last_uri.
        return Uri.parse(prefs.getString("last_uri", "")).getLastPathSegment();
    }

    private void existing(String name) throws Exception {
        // One byte is enough for the file to exist, which makes the numbering skip its name.
        try (FileOutputStream out = new FileOutputStream(new File(folder, name))) {
            out.write(1);
        }
    }

    @Test
    public void launchShowsCameraScreenOnShadowCamera() {
        launch();
        SurfaceView preview = (SurfaceView) main.findViewById(R.id.previewSurface);
        // Robolectric's fake holder calls no callbacks by itself, so surfaceCreated is sent by
        // hand to start the preview.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadowOf(camera()).isPreviewing());
        assertTrue(main.findViewById(R.id.cCapture).isEnabled());
        assertEquals(View.VISIBLE, main.findViewById(R.id.cGallery).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.iRecordingAnimation).getVisibility());
    }

    @Test
    public void shutterTakesNumberedFileThatGalleryOpens() {
        launch();
        // A plain click rather than shutter(): until the focus callback arrives, no take runs and
        // the button stays disabled.
        main.findViewById(R.id.cCapture).performClick();
        assertFalse(main.recording);
        assertFalse(main.findViewById(R.id.cCapture).isEnabled());
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertTrue(main.recording);
        assertTrue(new File(folder, "MOV_0001.MP4").exists());
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
        // The recorder records from the same camera object that the preview uses.
        assertEquals(camera(), shadowOf(recorder()).getCamera());
        assertEquals(View.VISIBLE, main.findViewById(R.id.iRecordingAnimation).getVisibility());
        assertTrue(main.findViewById(R.id.cCapture).isActivated());
        frame();
        assertTrue(main.bufferStatusView.getText().toString().matches(TIMER));
        assertEquals(Color.RED, main.bufferStatusView.getCurrentTextColor());

        shutter();
        assertFalse(main.recording);
        assertEquals(View.GONE, main.findViewById(R.id.iRecordingAnimation).getVisibility());
        // Stopping resets the timer text and stores the file's URI, which the gallery button then
        // opens with ACTION_VIEW.
        assertEquals("00:00:00.00", main.bufferStatusView.getText().toString());
        Uri uri = Uri.fromFile(new File(folder, "MOV_0001.MP4"));
        assertEquals(uri.toString(), prefs.getString("last_uri", ""));
        main.findViewById(R.id.cGallery).performClick();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(uri, view.getData());
        // after a restart the gallery button opens the stored take
        controller.pause().stop().destroy();
        launch();
        main.findViewById(R.id.cGallery).performClick();
        assertEquals(uri, shadowOf(main).getNextStartedActivity().getData());
    }

    @Test
    public void timerTicksDuringTake() {
        launch();
        shutter();
        main.bufferStatusView.setText("");
        frame();
        assertTrue(main.bufferStatusView.getText().toString().matches(TIMER));
        ElapsedTimer timer = main.recordingTimer;
        long start = ReflectionHelpers.getField(timer, "startTime");
        // startTime is moved back by 61000, so the elapsed time is just over 61 s and the text
        // reads 00:01:01 plus a fraction.
        ReflectionHelpers.setField(timer, "startTime", start - 61000);
        frame();
        assertTrue(main.bufferStatusView.getText().toString().startsWith("00:01:0"));
    }

    @Test
    public void recorderLimitsStopTakeAndRestartNext() {
        // Worked: a limit of 15 means minutes, so the recorder's maximum duration is 15 * 60 *
        // 1000 = 900000 ms.
        prefs.edit().putBoolean("limit_recording_length", true).putInt("recording_length_limit", 15)
                .putBoolean("restart_recording", true).commit();
        launch();
        shutter();
        assertEquals(15 * 60 * 1000, shadowOf(recorder()).getMaxDuration());
        MediaRecorder recorder = recorder();
        // The info listener is called by hand, as the recorder would call it, and idle runs
        // anything the handling posted.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // the user's limit: told, and no restart
        assertFalse(main.recording);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(main.getString(R.string.the_video_has_been_stopped_because_the_maximum_duration_set_was_reached),
                shadowOf(dialog).getMessage().toString());
        dialog.dismiss();

        // the free space cap: no dialog, the next segment starts with its number on the timer
        shutter();
        ShadowAlertDialog.reset();
        recorder = recorder();
        // With restart_recording on, reaching the file size ends this segment and starts MOV_0003
        // at once, and recording continues. The timer gains the prefix 2-.
        shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(main.recording);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder()).getState());
        frame();
        assertTrue(main.bufferStatusView.getText().toString().matches("2-" + TIMER));
        assertTrue(new File(folder, "MOV_0003.MP4").exists());
    }

    @Test
    public void fileNamesFollowNumberingAndSkipTakenNames() throws Exception {
        launch();
        // The counter runs across all schemes. 0002 already exists and is skipped, and the next
        // takes use 0004 to 0007; photo_numbering changes only the prefix, and container "1"
        // changes the extension to .3GP.
        assertEquals("MOV_0001.MP4", take());
        existing("MOV_0002.MP4");
        assertEquals("MOV_0003.MP4", take());
        prefs.edit().putString("photo_numbering", "1").commit();
        assertEquals("MOV00004.MP4", take());
        prefs.edit().putString("photo_numbering", "2").putString("video_container_format", "1").commit();
        assertEquals("VID_0005.3GP", take());
        prefs.edit().putString("photo_numbering", "3").putString("video_container_format", "0").commit();
        assertEquals("MVI_0006.MP4", take());
        prefs.edit().putString("photo_numbering", "-1").putString("custom_photo_prefix", "5%").commit();
        assertEquals("5%__0007.MP4", take());
        // The pattern "Scene_Q" has no counter. Its bare name already exists, so _0001 is
        // appended. With <counter> in the pattern the counter fills that place, and the lowercase
        // flag turns the extension into .mp4.
        prefs.edit().putString("photo_numbering", "-2").putString("custom_filename_patterns", "Scene_Q").commit();
        existing("Scene_Q.MP4");
        assertEquals("Scene_Q_0001.MP4", take());
        prefs.edit().putString("custom_filename_patterns", "Cut-<counter>")
                .putBoolean("custom_filename_patterns_lowercase_extension", true).commit();
        assertEquals("Cut-0010.mp4", take());
    }

    @Test
    public void recorderGetsProfileOrCustomSettings() {
        launch();
        shutter();
        ShadowMediaRecorder profile = shadowOf(recorder());
        // Without custom settings, each value here comes from a single profile at 1920x1080.
        assertEquals(MediaRecorder.AudioSource.CAMCORDER, profile.getAudioSource());
        assertEquals(MediaRecorder.VideoSource.CAMERA, profile.getVideoSource());
        assertEquals(MediaRecorder.OutputFormat.MPEG_4, profile.getOutputFormat());
        assertEquals(MediaRecorder.VideoEncoder.H264, profile.getVideoEncoder());
        assertEquals(17000000, profile.getVideoEncodingBitRate());
        assertEquals(1920, profile.getVideoWidth());
        assertEquals(1080, profile.getVideoHeight());
        assertEquals(MediaRecorder.AudioEncoder.AAC, profile.getAudioEncoder());
        assertEquals(128000, profile.getAudioEncodingBitRate());
        assertEquals(48000, profile.getAudioSamplingRate());
        assertEquals(2, profile.getAudioChannels());
        // The take is stopped before the preferences change, so the next start reads the new
        // values.
        shutter();

        // Worked clamps: video_bitrate 100 is raised to 256000 and audio_sampling_rate 96000 is
        // lowered to 48000. recording_size_limit 500 is read as megabytes: 500 * 1024 * 1024 =
        // 524288000 bytes.
        prefs.edit().putBoolean("video_custom_settings", true).putString("video_container_format", "1")
                .putString("video_codec", "1").putInt("video_bitrate", 100)
                .putBoolean("custom_audio_settings", true).putString("audio_source", "1")
                .putString("audio_encoding_format", "2").putInt("audio_bitrate", 64000)
                .putString("audio_channels", "1").putInt("audio_sampling_rate", 96000)
                .putString("video_resolution_sz", "1280x720")
                .putBoolean("limit_recording_size", true).putInt("recording_size_limit", 500).commit();
        shutter();
        ShadowMediaRecorder custom = shadowOf(recorder());
        assertEquals(MediaRecorder.AudioSource.MIC, custom.getAudioSource());
        assertEquals(MediaRecorder.OutputFormat.THREE_GPP, custom.getOutputFormat());
        assertEquals(MediaRecorder.VideoEncoder.H263, custom.getVideoEncoder());
        assertEquals(256000, custom.getVideoEncodingBitRate());
        assertEquals(1280, custom.getVideoWidth());
        assertEquals(720, custom.getVideoHeight());
        assertEquals(MediaRecorder.AudioEncoder.AMR_WB, custom.getAudioEncoder());
        assertEquals(64000, custom.getAudioEncodingBitRate());
        assertEquals(1, custom.getAudioChannels());
        assertEquals(48000, custom.getAudioSamplingRate());
        assertEquals(500L * 1024 * 1024, custom.getMaxFileSize());
        assertFalse("the recorder keeps its own copy of the file", custom.getOutputFileDescriptor().valid());
    }

    @Test
    @Config(shadows = {StandInCamera.class, FailingRecorder.class})
    public void takeLocksWhiteBalanceAndExposureAndAFailedStartGivesAllBack() {
        // With both lock preferences on, a take sets both camera locks to "true", and stopping
        // sets them back to "false".
        prefs.edit().putBoolean("lock_white_balance_during_recording", true)
                .putBoolean("lock_exposure_during_recording", true).commit();
        launch();
        shutter();
        assertEquals("true", camera().getParameters().get("auto-whitebalance-lock"));
        assertEquals("true", camera().getParameters().get("auto-exposure-lock"));
        shutter();
        assertEquals("false", camera().getParameters().get("auto-whitebalance-lock"));

        FailingRecorder.fail = true;
        // finally clears the static flag even if shutter throws, so recorders in later tests start
        // normally.
        try {
            shutter();
        } finally {
            FailingRecorder.fail = false;
        }
        // After the failed start nothing is recording, an error dialog is showing, both locks are
        // back to "false" and the recorder field is null. The next take gets MOV_0003, so the
        // number the failed start tried is not reused.
        assertFalse(main.recording);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("false", camera().getParameters().get("auto-whitebalance-lock"));
        assertEquals("false", camera().getParameters().get("auto-exposure-lock"));
        assertNull(recorder());
        assertEquals("MOV_0003.MP4", take());
    }

    @Test
    public void pauseOrCameraSwitchEndsTakeAndNextOneStarts() {
        launch();
        shutter();
        // Pausing ends the take and stores MOV_0001. After resume and one frame, the next take
        // gets MOV_0002.
        controller.pause();
        assertFalse(main.recording);
        assertEquals(Uri.fromFile(new File(folder, "MOV_0001.MP4")).toString(), prefs.getString("last_uri", ""));
        controller.resume();
        frame();
        assertEquals("MOV_0002.MP4", take());
        shutter();
        // Switching cameras during a take also ends it and stores its file.
        main.findViewById(R.id.cCameraSwitch).performClick();
        assertFalse(main.recording);
        assertEquals(Uri.fromFile(new File(folder, "MOV_0003.MP4")).toString(), prefs.getString("last_uri", ""));
    }

    @Test
    public void captureKeysToggleTakeAndBackWaits() {
        launch();
        // The camera key starts a focus run just as the shutter does. Back is ignored while
        // recording, the headset hook stops the take, and only then does back finish Main.
        key(KeyEvent.KEYCODE_CAMERA);
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertTrue(main.recording);
        key(KeyEvent.KEYCODE_BACK);
        assertFalse(main.isFinishing());
        assertTrue(main.recording);
        key(KeyEvent.KEYCODE_HEADSETHOOK);
        assertFalse(main.recording);
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(main.isFinishing());
    }

    private void key(int code) {
        // Both the down and the up event are sent, and idle runs whatever they posted.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void actionsAndVideoFeaturesEventAnswered() {
        launch();
        // Main's private taskRunner is read by reflection. Action 100 starts a take and 101 stops
        // it, neither at once but on the next frame.
        TaskRunner runner = ReflectionHelpers.getField(main, "taskRunner");
        runner.post(100);
        assertFalse(main.recording);
        frame();
        assertTrue(main.recording);
        runner.post(101);
        frame();
        assertFalse(main.recording);

        // The event's fields are filled in by the time post returns. 1920x1080 is not reported as
        // high resolution; 3840x2160 is, and it is also reported as enabled.
        VideoFeaturesEvent event = new VideoFeaturesEvent();
        EventBus.getDefault().post(event);
        assertFalse(event.highResolutionSupported);
        prefs.edit().putString("video_resolution_sz", "3840x2160").commit();
        EventBus.getDefault().post(event);
        assertTrue(event.highResolutionSupported);
        assertTrue(event.highResolutionEnabled);
    }
}
