package com.evbeto.android.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evbeto.android.camera.legacy.LegacyCamera;
import com.evbeto.android.cinema.help.HelpDialog;
import com.evbeto.android.corecamera.CameraOverlay;
import com.evbeto.android.corecamera.VersionChecks;
import com.evbeto.android.corecamera.events.CameraTierEvent;
import com.evbeto.android.corecamera.ui.HighlightImageButton;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera screen's own jobs: the overlay menu, audio monitoring and the headset and SCO icons,
 * the front/back switch, the photo camera button, and the startup help and changelog.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class, qualifiers = "land")
public class MainScreenTest {

    /**
     * The activity reads the same default preferences, so a test that writes to prefs before
     * launch changes how Main starts.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Kept across launches so that tearDown and the next launch can stop and destroy the activity
     * that is still alive.
     */
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void setUp() {
        // The camera switch posts a sticky CameraTierEvent, and without this a tier left over from
        // an earlier test would be read.
        EventBus.getDefault().removeAllStickyEvents();
        StandInDevice.install();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        EventBus.getDefault().removeAllStickyEvents();
    }

    /**
     * Replaces any running activity with a fresh, fully set-up Main, then drops the intents it
     * started on the way up, such as the first-start help, so later getNextStartedActivity calls
     * see only what the test itself caused.
     */
    private void launch() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        shadowOf(main).clearNextStartedActivities();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reopens the shooting-mode popup on every call and returns one of its buttons, so each toggle
     * in a loop acts on a freshly shown menu.
     */
    private View popupButton(int id) {
        click(R.id.cShootingMode);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    private Camera.Parameters cameraParameters() {
        // Main's private camera field is read by name; the parameters come back through
        // StandInCamera, which fills them.
        LegacyCamera camera = ReflectionHelpers.getField(main, "camera");
        return camera.getCamera().getParameters();
    }

    /**
     * A lit button is told apart only by having a colour filter set.
     */
    private static boolean highlighted(View button) {
        return ((HighlightImageButton) button).getColorFilter() != null;
    }

    /** A lit button's image: its word stays dark on an orange ground. */
    private static void assertLitWordReadable(View button) {
        // The drawable is drawn into a 64x64 bitmap. Pixel i is read at x = i % 64 and y = i / 64,
        // so i = 65 is (1, 1) and all 4096 pixels are visited.
        Bitmap drawn = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        Drawable image = ((ImageView) button).getDrawable();
        image.setBounds(0, 0, 64, 64);
        image.draw(new Canvas(drawn));
        int darkest = 255;
        for (int i = 0; i < 64 * 64; i++) {
            darkest = Math.min(darkest, Color.green(drawn.getPixel(i % 64, i / 64)));
        }
        // The top-left pixel must have no blue, as on an orange ground, and the lowest green seen
        // anywhere must be below 0x40, so some strokes are dark.
        assertTrue(Color.blue(drawn.getPixel(0, 0)) == 0 && darkest < 0x40);
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int image(View view) {
        // Returns the resource id the drawable was inflated from, so icons are compared by
        // resource and not by pixels.
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void overlayMenuTogglesStabilizationHistogramGridAndCropGuides() {
        // After the first pass all four toggles must be off, and after the second pass they are
        // lit and readable. Switching them off stores crop guides as "0".
        launch();
        CameraOverlay overlay = (CameraOverlay) main.findViewById(R.id.previewContainer);
        int[] buttons = {R.id.cImageStabilization, R.id.cShowHistogram, R.id.cShowGrid, R.id.cShowCropGuides};
        for (int id : buttons) {
            View button = popupButton(id);
            assertFalse(highlighted(button));
            button.performClick();
        }
        // Stabilization is checked in the camera parameters themselves, and the histogram both in
        // the preference and on the overlay.
        assertEquals("true", cameraParameters().get("video-stabilization"));
        assertTrue(prefs.getBoolean("show_histogram", false));
        assertTrue(overlay.isHistogramShown());
        assertEquals(2, overlay.getGrid());
        assertEquals(11, overlay.getCropGuides());
        for (int id : buttons) {
            View button = popupButton(id);
            assertTrue(highlighted(button));
            assertLitWordReadable(button);
            button.performClick();
        }
        assertEquals("false", cameraParameters().get("video-stabilization"));
        assertFalse(overlay.isHistogramShown());
        assertEquals(0, overlay.getGrid());
        assertEquals(0, overlay.getCropGuides());
        assertEquals("0", prefs.getString("crop_guides", null));
        // guides chosen in settings come back after off and on
        prefs.edit().putString("grid", "3").putString("crop_guides", "4").commit();
        // Grid and crop guides are each switched off and then on again; they must come back with
        // the values 3 and 4 written to settings, not with the values the toggle set before.
        for (int id : new int[] {R.id.cShowGrid, R.id.cShowCropGuides, R.id.cShowGrid, R.id.cShowCropGuides}) {
            popupButton(id).performClick();
        }
        assertEquals(3, overlay.getGrid());
        assertEquals(4, overlay.getCropGuides());
    }

    @Test
    public void audioMonitoringNeedsHeadphonesAndTheHeadsetAndScoBroadcastsChangeTheIcons() {
        // The audio source is stored before launch because the activity reads it at startup.
        prefs.edit().putString("audio_source", "2").commit();
        launch();
        View monitoring = main.findViewById(R.id.cAudioMonitoring);
        View meter = main.findViewById(R.id.layoutAudioMeter);
        View headset = main.findViewById(R.id.iHeadsetStatus);
        // With no headset plugged in, monitoring is refused with a dialog and the meter stays
        // hidden.
        click(R.id.cAudioMonitoring);
        assertEquals(main.getString(R.string.connect_the_headphones_to_the_device_to_start_audio_monitoring), latestMessage());
        assertEquals(View.GONE, meter.getVisibility());

        // A plug broadcast with state 1 and microphone 1 shows the microphone icon, and after it
        // monitoring can start.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
        assertEquals(View.VISIBLE, headset.getVisibility());
        assertEquals(R.drawable.microphone_plugged, image(headset));
        click(R.id.cAudioMonitoring);
        assertEquals(View.VISIBLE, meter.getVisibility());
        assertTrue(highlighted(monitoring));

        // The same plug with microphone 0 switches to the headset icon, while state 0 hides the
        // icon and stops monitoring.
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 0));
        assertEquals(R.drawable.headset_plugged, image(headset));
        broadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0).putExtra("microphone", 1));
        assertEquals(View.GONE, headset.getVisibility());
        assertEquals(View.GONE, meter.getVisibility());
        assertFalse(highlighted(monitoring));

        View bluetooth = main.findViewById(R.id.iBluetoothStatus);
        assertEquals(View.VISIBLE, bluetooth.getVisibility());
        int[][] states = {{AudioManager.SCO_AUDIO_STATE_CONNECTED, R.drawable.bluetooth_connected},
                {AudioManager.SCO_AUDIO_STATE_CONNECTING, R.drawable.bluetooth_connecting},
                {AudioManager.SCO_AUDIO_STATE_DISCONNECTED, R.drawable.bluetooth}};
        // Each SCO state is sent in turn and must switch the Bluetooth icon to its drawable.
        for (int[] state : states) {
            broadcast(new Intent(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED).putExtra(AudioManager.EXTRA_SCO_AUDIO_STATE, state[0]));
            assertEquals(state[1], image(bluetooth));
        }
    }

    @Test
    public void switchRestartsOnTheFrontCamera() {
        // The switch releases the camera, posts a sticky tier, finishes Main and starts it again.
        // The second launch must open camera 1, and switching back posts the other tier.
        launch();
        click(R.id.cCameraSwitch);
        assertTrue(main.isFinishing());
        assertNull(ReflectionHelpers.getField(main, "camera"));
        assertEquals(9, EventBus.getDefault().getStickyEvent(CameraTierEvent.class).tier);
        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(Main.class.getName(), restart.getComponent().getClassName());
        launch();
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        click(R.id.cCameraSwitch);
        assertEquals(8, EventBus.getDefault().getStickyEvent(CameraTierEvent.class).tier);
    }

    @Test
    public void switchSaysThereIsNoFrontCamera() {
        // setUp registered both cameras, so the list is cleared and only the back camera is added.
        ShadowCamera.clearCameraInfo();
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        launch();
        click(R.id.cCameraSwitch);
        // With no front camera the activity stays open, shows a toast and keeps the back camera's
        // tier.
        assertFalse(main.isFinishing());
        assertEquals(main.getString(R.string.this_device_does_not_have_a_front_facing_camera), ShadowToast.getTextOfLatestToast());
        assertEquals(8, EventBus.getDefault().getStickyEvent(CameraTierEvent.class).tier);
    }

    @Test
    public void photoCameraButtonLaunchesTheInstalledPackageWithTheSettings() {
        // The package is installed and given a launcher activity so that Main can find and start
        // it.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.evbeto.android.camera.pro";
        shadowOf(app.getPackageManager()).installPackage(installed);
        ResolveInfo launcher = new ResolveInfo();
        launcher.activityInfo = new ActivityInfo();
        launcher.activityInfo.packageName = installed.packageName;
        launcher.activityInfo.name = installed.packageName + ".Camera";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(installed.packageName), launcher);
        launch();
        click(R.id.cSwitchToCamera);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(installed.packageName, started.getComponent().getPackageName());
        // The activity passes its current settings along as extras, here the white balance and the
        // EV value.
        assertEquals("auto", started.getStringExtra("white_balance"));
        assertTrue(started.hasExtra("EV"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void photoCameraButtonAsksAndTheAnswersOpenTheStoreOrTheCaptureIntent() {
        // Only the image-capture intent resolves and the package is not installed, so the button
        // has to ask first.
        ResolveInfo capture = new ResolveInfo();
        capture.activityInfo = new ActivityInfo();
        capture.activityInfo.packageName = "com.example.capture";
        capture.activityInfo.name = "Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), capture);
        launch();
        click(R.id.cSwitchToCamera);
        assertEquals(main.getString(R.string.camera_fv_5_was_not_found_on_the_phone_do_you_want_to_use_another_camera_application), latestMessage());
        // The neutral answer opens a store page with ACTION_VIEW.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.evbeto.android.camera.pro", store.getDataString());

        click(R.id.cSwitchToCamera);
        // The positive answer leads to a second question. Saying yes to that starts the capture
        // intent and saves the choice.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.do_you_want_to_do_this_always), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());
        assertTrue(prefs.getBoolean("interaction_always_use_external", false));

        // With the choice saved, the button starts the capture intent straight away, with no
        // dialog, and Main keeps running.
        click(R.id.cSwitchToCamera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());
        assertFalse(main.isFinishing());
    }

    @Test
    public void firstStartOpensHelpAndANewVersionShowsTheChangelog() {
        // The activity is built here without launch so that the help intent started at first start
        // is not cleared before it is read. The first start shows no changelog.
        controller = Robolectric.buildActivity(Main.class).setup();
        Intent help = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(HelpDialog.class.getName(), help.getComponent().getClassName());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // the app's language, not the system's, picks the changelog
        prefs.edit().putString("language", "es").commit();
        // On the second start the help is not opened again, and a changelog titled with the app's
        // version is shown. Its text begins with the version and is in the chosen language.
        launch();
        assertNull(shadowOf(main).getNextStartedActivity());
        AlertDialog changelog = ShadowAlertDialog.getLatestAlertDialog();
        String version = VersionChecks.getAppVersion(main);
        assertEquals(main.getString(R.string.update_title, version), shadowOf(changelog).getTitle().toString());
        String text = ((TextView) shadowOf(changelog).getView()).getText().toString();
        assertTrue(text, text.startsWith(version + ":") && text.contains("Primera"));

        // After the changelog has been shown once, a third start with cleared dialog records must
        // show none.
        ShadowAlertDialog.reset();
        launch();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
