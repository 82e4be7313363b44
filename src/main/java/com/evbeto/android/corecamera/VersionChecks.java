/*
 * Answers questions about the running platform and package from Build.VERSION.SDK_INT, the
 * ActivityManager and the PackageManager, and holds helpers for clamping, dp conversion, storage
 * checks and handing off a finished recording. Every method is static and asks the system again on
 * each call; nothing is cached between calls.
 */
package com.evbeto.android.corecamera;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityManagerCompat;
import android.util.TypedValue;

import com.evbeto.android.corecamera.utils.storage.StorageFolder;
import com.evbeto.android.corecamera.utils.storage.StorageUtils;

import java.io.File;

/**
 * Static checks of the platform, the device and the installed package, plus small helpers shared
 * by the camera screens.
 */
public final class VersionChecks {

    /**
     * Package name suffix of the pro edition.
     */
    private static final String PRO_PACKAGE_SUFFIX = ".pro";

    /**
     * The class has only static members; the private constructor keeps it from being instantiated.
     */
    private VersionChecks() {
    }

    /**
     * Camera focus and metering areas, auto-exposure and auto-white-balance locks and the
     * continuous-picture focus mode (Ice Cream Sandwich).
     */
    public static boolean hasExtendedApi() {
        // API level 14 or higher, the same test that isModernApi makes.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    /**
     * The continuous-video focus mode and SharedPreferences.Editor.apply (Gingerbread).
     */
    public static boolean hasVideoFocusApi() {
        // API level 9 or higher, the same test as isGingerbreadOrLater and supportsCameraInfo.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * MediaRecorder.setLocation, and the camera is locked again after recording without
     * reconnect() (Ice Cream Sandwich).
     */
    public static boolean isModernApi() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    public static boolean isGingerbreadOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    public static boolean isHoneycombOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * Camera.CameraInfo and Camera.getNumberOfCameras (Gingerbread).
     */
    public static boolean supportsCameraInfo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }

    /**
     * CamcorderProfile.QUALITY_QVGA (Honeycomb).
     */
    public static boolean hasQvgaProfileApi() {
        // API level 11 or higher, the same test as isHoneycombOrLater.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * True on a device that reports itself as low-RAM.
     */
    public static boolean isLowEndDevice(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager service counts as not low-end rather than raising an error.
        return am != null && ActivityManagerCompat.isLowRamDevice(am);
    }

    /**
     * Picture sizes are limited to 640x480 on low-end devices.
     */
    public static boolean hasReducedPictureSizes(Context context) {
        // Decided by the low-RAM flag alone; no picture size is looked at here.
        return isLowEndDevice(context);
    }

    /**
     * The version name of the installed package, or "" when it can't be read.
     */
    public static String getVersionName(Context context) {
        try {
            // versionName is null when the manifest sets none, so null is mapped to "" just like a
            // failed lookup.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            // The package looks itself up by its own name; on failure the trace is printed and ""
            // returned.
            e.printStackTrace();
            return "";
        }
    }

    public static String getAppVersion(Context context) {
        // Gives the same result as getVersionName.
        return getVersionName(context);
    }

    public static int clamp(int value, int min, int max) {
        // min is tested first, so when min is greater than max the result is min: clamp(5, 10, 0)
        // gives 10.
        if (value < min)
            return min;
        if (value > max)
            return max;
        return value;
    }

    public static int dpToPx(float dp, Resources resources) {
        // Rounds to the nearest pixel, e.g. at density 1.5, 16 dp gives 24 px and 1 dp gives 2
        // (1.5 rounds up).
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                resources.getDisplayMetrics()));
    }

    /**
     * A raw folder must be an existing, writable directory; a document tree folder must exist and
     * grant write access.
     */
    public static boolean isStorageWritable(StorageFolder folder, Context context) {
        // A raw folder is checked through java.io.File, any other folder through its DocumentFile;
        // only one of the two is consulted.
        if (folder.isRawFile())
            return folder.getRawFile().isDirectory() && folder.getRawFile().canWrite();
        return folder.getDocumentFile().exists() && folder.getDocumentFile().canWrite();
    }

    /**
     * Makes a finished recording known to the media store (a document is scanned through the
     * File behind its Uri, when there is one) and stores its Uri as "last_uri".
     */
    public static void finishRecordingFile(Context context, StorageFolder file) {
        // A document Uri may map to no File; then the media scan is skipped, but the Uri is still
        // stored below.
        File path = file.isRawFile() ? file.getRawFile() : StorageUtils.getFileFromUri(context, file.getUri());
        if (path != null)
            MediaScannerConnection.scanFile(context, new String[]{path.getAbsolutePath()}, null, null);
        // commit writes on the calling thread, so "last_uri" is stored by the time this method
        // returns.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("last_uri", file.getUri().toString());
        editor.commit();
    }

    /**
     * The pro edition is a separate package whose name ends with ".pro".
     */
    public static boolean isProVersion(Context context) {
        // E.g. a package named "x.y.pro" counts as pro, while "x.y.profile" does not.
        return context.getPackageName().endsWith(PRO_PACKAGE_SUFFIX);
    }
}
