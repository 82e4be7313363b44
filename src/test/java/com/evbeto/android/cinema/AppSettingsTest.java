/*
 * Builds a real Main on StandInDevice, writes raw values into the default SharedPreferences and
 * checks what one AppSettings instance returns. Because assertRead stores several values in a row
 * through the same getter, the getters are shown to read the preferences on every call. The
 * front-camera case depends on a sticky CameraTierEvent, which tearDown removes from the shared
 * bus.
 */
package com.evbeto.android.cinema;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaRecorder;
import android.preference.PreferenceManager;

import com.evbeto.android.corecamera.events.CameraTierEvent;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * How AppSettings clamps the stored numbers and maps the stored list values to MediaRecorder's
 * constants, on the stand-in device with Main running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class)
public class AppSettingsTest {
    private Main main;
    private SharedPreferences prefs;
    private AppSettings settings;

    @Before
    public void setUp() {
        StandInDevice.install();
        main = Robolectric.buildActivity(Main.class).setup().get();
        prefs = PreferenceManager.getDefaultSharedPreferences(main);
        settings = new AppSettings(main);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().removeStickyEvent(CameraTierEvent.class);
    }

    /**
     * Integers go through putInt and anything else is cast to String, so any other type would
     * throw ClassCastException. commit writes synchronously, so the next read sees the value.
     */
    private void put(String key, Object value) {
        if (value instanceof Integer) {
            prefs.edit().putInt(key, (Integer) value).commit();
        } else {
            prefs.edit().putString(key, (String) value).commit();
        }
    }

    /** Stores each value in turn and checks what the getter makes of it. */
    private void assertRead(String key, Callable<Number> getter, Object... valueAndResult) throws Exception {
        // Arguments alternate between a stored value and its expected result. Both sides are
        // compared as doubles, so int, long and float getters share one helper, and the message
        // names the stored value that failed.
        for (int i = 0; i < valueAndResult.length; i += 2) {
            put(key, valueAndResult[i]);
            assertEquals(key + "=" + valueAndResult[i], ((Number) valueAndResult[i + 1]).doubleValue(),
                    getter.call().doubleValue(), 0);
        }
    }

    @Test
    public void numbersAreClampedToTheRecorderRanges() throws Exception {
        assertEquals(30000000, settings.getVideoBitRate());
        assertEquals(256000, settings.getAudioBitRate());
        assertEquals(44100, settings.getAudioSamplingRate());
        // Worked bounds: a video bitrate of 1000 rises to 256000 and 200000000 falls to 100000000.
        // A frame rate of 240 falls to 120, while 0 is kept.
        assertRead("video_bitrate", settings::getVideoBitRate, 1000, 256000, 200000000, 100000000);
        assertRead("video_frame_rate", settings::getVideoFrameRate, 240, 120, 0, 0);
        assertRead("video_capture_frame_rate", settings::getVideoCaptureFrameRate, 60, 30, 12, 12);
        // For both audio numbers 0 is kept as stored and below-range values rise to 8000. 96000 Hz
        // falls to 48000.
        assertRead("audio_bitrate", settings::getAudioBitRate, 0, 0, 4000, 8000, 320000, 320000);
        assertRead("audio_sampling_rate", settings::getAudioSamplingRate, 0, 0, 96000, 48000, 4000, 8000);
    }

    @Test
    public void listValuesMapToRecorderConstants() throws Exception {
        // Unknown list values fall back: container "5" gives MPEG_4, codec "9" and encoding "0"
        // give DEFAULT, and channels "7" gives 0. The container ends at "1", which is why the MIME
        // type below is video/3gpp.
        assertRead("video_container_format", settings::getVideoContainerFormat, "0", MediaRecorder.OutputFormat.MPEG_4,
                "5", MediaRecorder.OutputFormat.MPEG_4, "1", MediaRecorder.OutputFormat.THREE_GPP);
        assertEquals("video/3gpp", settings.getVideoMimeType());
        assertRead("video_codec", settings::getVideoCodec, "0", MediaRecorder.VideoEncoder.H264,
                "1", MediaRecorder.VideoEncoder.H263, "2", MediaRecorder.VideoEncoder.MPEG_4_SP,
                "9", MediaRecorder.VideoEncoder.DEFAULT);
        assertRead("audio_encoding_format", settings::getAudioEncodingFormat, "1", MediaRecorder.AudioEncoder.AMR_NB,
                "2", MediaRecorder.AudioEncoder.AMR_WB, "3", MediaRecorder.AudioEncoder.AAC,
                "4", MediaRecorder.AudioEncoder.AAC_ELD, "5", MediaRecorder.AudioEncoder.HE_AAC,
                "0", MediaRecorder.AudioEncoder.DEFAULT);
        assertRead("audio_channels", settings::getAudioChannels, "1", 1, "2", 2, "7", 0);
        // Sources "1" and "2" both map to MIC. "2" is left stored; isVoiceCallAudioSource reports
        // that value, and once disable_agc is on it turns the source into VOICE_RECOGNITION.
        assertRead("audio_source", settings::getAudioSource, "0", MediaRecorder.AudioSource.CAMCORDER,
                "1", MediaRecorder.AudioSource.MIC, "2", MediaRecorder.AudioSource.MIC);
        assertEquals(true, settings.isVoiceCallAudioSource());
        prefs.edit().putBoolean("disable_agc", true).commit();
        assertEquals(MediaRecorder.AudioSource.VOICE_RECOGNITION, settings.getAudioSource());

        // the front camera keeps its own values
        EventBus.getDefault().postSticky(new CameraTierEvent(9));
        assertEquals(MediaRecorder.VideoEncoder.H264, settings.getVideoCodec());
        assertRead("ffcamera_video_codec", settings::getVideoCodec, "1", MediaRecorder.VideoEncoder.H263);
    }

    @Test
    public void unsetOrUnlistedResolutionFallsBackToTheLargestListedAndIsStored() {
        // When unset, the resolution falls back to 1920x1080, and that choice is written back to
        // video_resolution_sz.
        assertEquals("1920x1080", settings.getVideoResolution(main).toString());
        assertEquals("1920x1080", prefs.getString("video_resolution_sz", null));
        put("video_resolution_sz", "1280x720");
        assertEquals("1280x720", settings.getVideoResolution(main).toString());
        // An unlisted size is returned as stored by getDefaultVideoResolution, but
        // getVideoResolution ignores it and falls back to the largest listed size.
        put("video_resolution_sz", "1000x1000");
        assertEquals("1000x1000", settings.getDefaultVideoResolution().toString());
        assertEquals("1920x1080", settings.getVideoResolution(main).toString());
        // a low-end device records at most 1280x720
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setIsLowRamDevice(true);
        assertEquals("1280x720", settings.getVideoResolution(main).toString());
        assertEquals("1280x720", prefs.getString("video_resolution_sz", null));
    }
}
