package com.evbeto.android.corecamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.widget.TextView;

import com.evbeto.android.camera.legacy.LegacyCamera;
import com.evbeto.android.cinema.Main;
import com.evbeto.android.cinema.StandInCamera;
import com.evbeto.android.cinema.StandInDevice;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera screen's controls on the stand-in device: each shows its setting and steps it on a
 * tap, and a tap on the preview sets the touch focus area.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StandInCamera.class, qualifiers = "land")
public class BaseCameraTest {

    /**
     * Kept so that tearDown can take the same activity through pause, stop and destroy.
     */
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void setUp() {
        EventBus.getDefault().removeAllStickyEvents();
        StandInDevice.install();
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        EventBus.getDefault().removeAllStickyEvents();
    }

    private Camera camera() {
        // Casts to LegacyCamera, so these tests need Main to open the legacy camera.
        return ((LegacyCamera) main.camera).getCamera();
    }

    @Test
    public void cameraControlsShowTheirValuesAndATapChangesTheCamera() {
        // A null key is read as "none", which is never set, so for bracketing both parameter
        // checks expect null and only the label changes; sharpness starts with no parameter and
        // gains "3" after the tap.
        Object[][] controls = {
                {R.id.cExposure, "exposure-compensation", "0", "EV +0.0", "1", "EV +0.5"},
                {R.id.cIso, "iso", "auto", "ISO AUTO", "100", "ISO 100"},
                {R.id.cWhiteBalance, "whitebalance", "auto", "WB auto", "incandescent", "WB incandescent"},
                {R.id.cFocus, "focus-mode", "auto", "AF", "macro", "MACRO"},
                {R.id.cZoom, "zoom", "0", "x1.0", "1", "x1.5"},
                {R.id.cSharpness, "sharpness", null, "SHARP 2", "3", "SHARP 3"},
                {R.id.cBracketing, null, null, "BRK 1", null, "BRK 3"}};
        for (Object[] control : controls) {
            TextView view = (TextView) main.findViewById((Integer) control[0]);
            String key = control[1] == null ? "none" : (String) control[1];
            // The values are read back from the Camera object, so a control that changed only its
            // label would fail here.
            assertEquals(control[2], camera().getParameters().get(key));
            assertEquals(control[3], view.getText().toString());
            view.performClick();
            assertEquals(control[4], camera().getParameters().get(key));
            assertEquals(control[5], view.getText().toString());
        }
    }

    @Test
    public void tapOnThePreviewSetsTheTouchFocusAreaAndFocuses() {
        // One ACTION_UP at point (100,100) of the preview container counts as a tap.
        MotionEvent tap = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0);
        main.previewContainer.dispatchTouchEvent(tap);
        // The area is written in the legacy camera's -1000..1000 coordinate space with weight 1,
        // and the container keeps the same Rect in its focusArea field.
        assertEquals("(-715,-493,-435,7,1)", camera().getParameters().get("focus-areas"));
        assertEquals(new Rect(-715, -493, -435, 7), ReflectionHelpers.getField(main.previewContainer, "focusArea"));
        // The autofocus request marks Main as capturing until the focus callback runs.
        assertTrue(main.capturing);
        shadowOf(camera()).invokeAutoFocusCallback(true, camera());
        assertFalse(main.capturing);
        // After the callback capturing is false again and the shutter control is enabled.
        assertTrue(main.shutterController.isEnabled());
    }
}
