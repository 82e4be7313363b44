/*
 * Chooses between the legacy Camera API and the Camera2 path, both for opening a camera and for
 * finding the front camera, based on isCompatibilityMode. That check tests, in a fixed order, the
 * user preferences, an intent extra, the SDK level, a CompatibilityModeEvent posted on the default
 * EventBus, and then device model and camera feature tests. It returns at the first one that
 * decides. The device tier comes from a sticky CameraTierEvent on the same bus.
 */
package com.evbeto.android.camera.controller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import com.evbeto.android.camera.controller.camera2.Camera2Factory;
import com.evbeto.android.camera.legacy.LegacyCamera;
import com.evbeto.android.rawcapture.RawCaptureFactory;
import com.evbeto.android.corecamera.CameraSettings;
import com.evbeto.android.corecamera.events.CameraTierEvent;
import com.evbeto.android.corecamera.events.CompatibilityModeEvent;

import de.greenrobot.event.EventBus;

public final class CameraCompat {
    public static int getDeviceTier() {
        CameraTierEvent cameraTierEvent = EventBus.getDefault().getStickyEvent(CameraTierEvent.class);
        // With no sticky tier event posted, the tier defaults to 7, so isTier8 and isTier9 both
        // return false.
        if (cameraTierEvent == null) return 7;
        return cameraTierEvent.tier;
    }

    public static CameraController openCameraCompat(Context context, int id) {
        // Opens the framework Camera by id and hands it to RawCaptureFactory with the context.
        return RawCaptureFactory.create(Camera.open(id), context);
    }

    public static CameraController openCamera(Context context, int id) {
        if(isCompatibilityMode(context)) {
            // in compatibility mode, use the legacy camera wrapper
            if(isOnePlusDevice())
                return openCameraCompat(context, id);

            int frontCameraId = findFrontCameraId(context);

            if(isOnePlusDevice() && id != frontCameraId)
                return openCameraCompat(context, id);

            // Other devices in compatibility mode get the framework Camera wrapped by
            // LegacyCamera.
            return LegacyCamera.wrap(Camera.open(id));
        } else {
            // Outside compatibility mode, every open goes through Camera2Factory.
            return Camera2Factory.open(context, id);
        }
    }

    public static int findFrontCameraId(Context context) {
        // if in compatibility mode, use the legacy camera implementation
        if(isCompatibilityMode(context))
            return LegacyCamera.findFrontCameraId();

        // otherwise ask the default implementation
        return Camera2Factory.findFrontCameraId(context);
    }

    public static boolean isTier8() {
        return getDeviceTier() == 8;
    }

    public static boolean isTier9() {
        return getDeviceTier() == 9;
    }

    public static boolean isOnePlusDevice() {
        // Both the manufacturer and the model must match.
        return CameraSettings.isManufacturer("oneplus") && CameraSettings.isModel("a0001");
    }

    public static boolean isCompatibilityMode(Context context) {
        // setting "force v1"
        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("force_v1", false))
            return true;

        // setting "preview size fix"
        if(PreferenceManager.getDefaultSharedPreferences(context).getBoolean("compatibility_recording_hint", false))
            return true;

        // compat flag in activity intent
        if (context instanceof Activity && ((Activity)context).getIntent() != null && ((Activity)context).getIntent().hasExtra("compat"))
            return true;

        // devices before Lollipop are always compat
        if (!DeviceChecks.isLollipopOrLater()) return true;

        // ask listeners by event
        CompatibilityModeEvent event = new CompatibilityModeEvent();
        // handled starts false, so a post that no subscriber decides falls through to the defaults
        // below.
        event.handled = false;
        EventBus.getDefault().post(event);
        // A subscriber that sets handled fixes the answer to its compatibilityMode value. This
        // overrides the tier, device and feature checks below, but not the preference, intent or
        // SDK checks above.
        if(event.handled) return event.compatibilityMode;

        // -----------------------------------------------------------------------------------------
        // default behavior when no listener decided

        // tier 9 devices always use compatibility mode
        if(isTier9()) return true;

        // devices that always use compatibility mode
        if(CameraSettings.isModel("nexus 4") ||
                CameraSettings.isModel("nexus 9") ||
                CameraSettings.isDevice("huawei nexus 6p") ||
                CameraSettings.isManufacturer("lge") && (
                        CameraSettings.isModel("h815") ||
                                CameraSettings.isModel("h812") ||
                                CameraSettings.isModel("h811") ||
                                CameraSettings.isModel("h810") ||
                                CameraSettings.isModel("ls991") ||
                                CameraSettings.isModel("vs986") ||
                                CameraSettings.isModel("us991")
                        ) ||
                CameraSettings.isDevice("tcl 6039") ||
                CameraSettings.isDevice("tcl 6045") ||
                CameraSettings.isDevice("thl t100"))
            return true;

        if (CameraSettings.isDevice("a2001") || CameraSettings.isDevice("a2003") || CameraSettings.isDevice("a2005")) {
            // When the OxygenOS check returns false, including when /default.prop has no readable
            // ro.oxygen.version, these devices run in compatibility mode.
            if (!DeviceChecks.isOxygenOsVersionAtMost("2.1.0")) {
                return true;
            }
        }

        // sm-n920 devices that match neither sm-n920x nor sm-n920p are compat. The sm-g928 check
        // below follows the same pattern.
        if (CameraSettings.isDevice("sm-n920") && !CameraSettings.isDevice("sm-n920x") && !CameraSettings.isDevice("sm-n920p")) {
            return true;
        }
        if (CameraSettings.isDevice("sm-g928") && !CameraSettings.isDevice("sm-g928x") && !CameraSettings.isDevice("sm-g928p")) {
            return true;
        }

        // ask android
        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_LEVEL_FULL))
            return false;
        // Both the manual sensor and the manual post-processing features are needed. Either one
        // alone does not leave compatibility mode.
        if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_CAPABILITY_MANUAL_SENSOR) &&
                context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_CAPABILITY_MANUAL_POST_PROCESSING))
            return false;
        // The huawei nexus 6p device test above returns first, so this model check decides only
        // for devices that reach this point.
        if(CameraSettings.isModel("nexus 6")) {
            return false;
        }

        // others are compat
        return true;
    }
}
