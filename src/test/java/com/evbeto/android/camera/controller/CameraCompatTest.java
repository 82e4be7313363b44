/*
 * Checks CameraCompat.isCompatibilityMode against each of its inputs, using Robolectric shadows
 * for system features, build model and manufacturer, plus default preferences, an activity intent
 * and EventBus. Each step changes one input and asserts the mode it produces. Later assertions
 * rely on state set by earlier ones, so the order of statements within each test matters.
 */
package com.evbeto.android.camera.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.evbeto.android.corecamera.events.CameraTierEvent;
import com.evbeto.android.corecamera.events.CompatibilityModeEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import de.greenrobot.event.EventBus;

/**
 * Compatibility mode: settings, intent and listeners decide first, then tier, device lists, features.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraCompatTest {

    /** A listener that decides the mode. */
    public static class ModeAnswer {
        /**
         * The answer this listener writes into every event it handles.
         */
        public boolean compatibilityMode;

        /**
         * EventBus delivers events to public methods named onEvent by parameter type. Setting
         * handled together with the answer is what lets this listener override the tier below.
         */
        public void onEvent(CompatibilityModeEvent event) {
            event.handled = true;
            event.compatibilityMode = compatibilityMode;
        }
    }

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clearTier() {
        // Tier events are posted sticky; without this, a tier left over from an earlier test would
        // still decide the mode.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private void setFeature(String feature, boolean on) {
        // Robolectric resets the package manager shadow between tests, so the FULL feature turned
        // on in the first test is absent in the second.
        shadowOf(context.getPackageManager()).setSystemFeature(feature, on);
    }

    @Test
    public void settingsIntentListenersAndTierComeBeforeTheDevice() {
        // At camera level FULL, with no preference, extra or tier set, the device is in surface
        // mode.
        setFeature(PackageManager.FEATURE_CAMERA_LEVEL_FULL, true);
        assertFalse(CameraCompat.isCompatibilityMode(context));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean("force_v1", true).commit();
        assertTrue(CameraCompat.isCompatibilityMode(context));
        // clear() drops force_v1 in the same commit, so only the recording hint is being tested.
        prefs.edit().clear().putBoolean("compatibility_recording_hint", true).commit();
        assertTrue(CameraCompat.isCompatibilityMode(context));
        prefs.edit().clear().commit();
        Intent intent = new Intent().putExtra("compat", true);
        // The extra is reached through an Activity's intent, which is why this call passes an
        // activity instead of the application context.
        assertTrue(CameraCompat.isCompatibilityMode(Robolectric.buildActivity(Activity.class, intent).get()));

        // The front camera tier is always compatible, unless a listener decides otherwise
        EventBus.getDefault().postSticky(new CameraTierEvent(9));
        assertEquals(9, CameraCompat.getDeviceTier());
        // The FULL feature is still on, yet tier 9 alone forces compatibility mode.
        assertTrue(CameraCompat.isCompatibilityMode(context));
        ModeAnswer answer = new ModeAnswer();
        EventBus.getDefault().register(answer);
        try {
            // The listener's false wins over tier 9.
            assertFalse(CameraCompat.isCompatibilityMode(context));
        } finally {
            EventBus.getDefault().unregister(answer);
            // Cleared here as well as in @Before, because the next assertion reads the tier with
            // no sticky event present.
            EventBus.getDefault().removeAllStickyEvents();
        }
        // With no sticky tier event, the reported tier falls back to 7.
        assertEquals(7, CameraCompat.getDeviceTier());
    }

    @Test
    public void deviceListsAndCameraFeatures() {
        // No FULL feature is set in this test, so the device starts in compatibility mode.
        assertTrue(CameraCompat.isCompatibilityMode(context));
        setFeature(PackageManager.FEATURE_CAMERA_CAPABILITY_MANUAL_SENSOR, true);
        assertTrue(CameraCompat.isCompatibilityMode(context));
        // Both manual capabilities are needed; the sensor capability alone left the mode on.
        setFeature(PackageManager.FEATURE_CAMERA_CAPABILITY_MANUAL_POST_PROCESSING, true);
        assertFalse(CameraCompat.isCompatibilityMode(context));

        // Listed devices stay compatible whatever they report
        ShadowBuild.setModel("Nexus 4");
        assertTrue(CameraCompat.isCompatibilityMode(context));
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-N920C");
        assertTrue(CameraCompat.isCompatibilityMode(context));
        ShadowBuild.setModel("SM-N920X");
        // Matching uses the exact model string: SM-N920C is listed, SM-N920X is not, so with both
        // manual features on the unlisted model leaves compatibility mode.
        assertFalse(CameraCompat.isCompatibilityMode(context));
        // OxygenOS 2.1.0 or older is required (DeviceChecks); here no version can be read
        ShadowBuild.setManufacturer("OnePlus");
        ShadowBuild.setModel("A2001");
        assertTrue(CameraCompat.isCompatibilityMode(context));

        // The Nexus 6 uses camera2 without the features
        setFeature(PackageManager.FEATURE_CAMERA_CAPABILITY_MANUAL_SENSOR, false);
        ShadowBuild.setManufacturer("motorola");
        ShadowBuild.setModel("Nexus 6");
        // The manual sensor feature is off again, yet this model leaves compatibility mode. Its
        // name decides the result, not its reported features.
        assertFalse(CameraCompat.isCompatibilityMode(context));
    }
}
