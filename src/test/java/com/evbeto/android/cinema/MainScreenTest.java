package com.evbeto.android.cinema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.evbeto.android.camera.legacy.LegacyCamera;
import com.evbeto.android.corecamera.CameraOverlay;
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

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void setUp() {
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

    private Main launch() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View popupButton(int id) {
        click(R.id.cShootingMode);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup.getContentView().findViewById(id);
    }

    private Camera.Parameters cameraParameters() {
        LegacyCamera camera = ReflectionHelpers.getField(main, "camera");
        return camera.getCamera().getParameters();
    }

    private static boolean highlighted(View button) {
        return ((HighlightImageButton) button).getColorFilter() != null;
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    private String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void overlayMenuTogglesStabilizationHistogramGridAndCropGuides() {
        launch();
        CameraOverlay overlay = (CameraOverlay) main.findViewById(R.id.previewContainer);
        int[] buttons = {R.id.cImageStabilization, R.id.cShowHistogram, R.id.cShowGrid, R.id.cShowCropGuides};
        for (int id : buttons) {
            View button = popupButton(id);
            assertFalse(highlighted(button));
            button.performClick();
        }
        assertEquals("true", cameraParameters().get("video-stabilization"));
        assertTrue(prefs.getBoolean("show_histogram", false));
        assertTrue(overlay.isHistogramShown());
        assertEquals(2, overlay.getGrid());
        assertEquals(11, overlay.getCropGuides());
        for (int id : buttons) {
            View button = popupButton(id);
            assertTrue(highlighted(button));
            button.performClick();
        }
        assertEquals("false", cameraParameters().get("video-stabilization"));
        assertFalse(overlay.isHistogramShown());
        assertEquals(0, overlay.getGrid());
        assertEquals(0, overlay.getCropGuides());
        assertEquals("0", prefs.getString("crop_guides", null));
    }
}
