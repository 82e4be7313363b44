/*
 * Maps storage URIs to file system paths and opens a directory chooser. getFileFromUri takes the
 * relative path out of an external storage documents URI and probes it under each volume root from
 * getStorageDirs, keeping the first file that exists. getStorageDirs turns each mounted external
 * cache directory into its volume root through getStorageRootPath. openDirectoryPicker launches
 * the document tree picker under request code 1302 or the file dialog under 1301, so the calling
 * activity tells results apart by those codes.
 */
package com.evbeto.android.corecamera.utils.storage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.EnvironmentCompat;

import com.evbeto.android.camera.controller.DeviceChecks;
import com.evbeto.android.corecamera.VersionChecks;
import com.lamerman.FileDialog;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public final class StorageUtils {

    public static File getFileFromUri(Context context, Uri uri) {

        // Stays null for other URI authorities, an unmatched pattern or a path found under no
        // root.
        File f = null;
        if (isExternalStorageDocument(uri)) {
            String filename = null;

            try {
                // The lazy .+? stops at the first encoded colon and the group keeps the rest:
                // .../document/primary%3ADCIM%2FIMG_1.jpg yields DCIM%2FIMG_1.jpg, decoded to
                // DCIM/IMG_1.jpg.
                Pattern p = Pattern.compile("/document/.+?%3A(.*?)$");
                Matcher m = p.matcher(uri.toString());
                if (m.find()) {
                    filename = m.group(1);
                    // URLDecoder also turns '+' into a space and uses the platform default
                    // charset.
                    filename = URLDecoder.decode(filename);
                }
            } catch (PatternSyntaxException e) {
                e.printStackTrace();
                return f;
            }

            // Primary storage is included and listed first, so it wins when more than one volume
            // holds the path.
            List<String> candidates = getStorageDirs(context, true);
            if (filename == null || candidates == null) return f;
            for (String candidate : candidates) {
                File t = new File(candidate, filename);
                if (t.exists()) {
                    f = t;
                    break;
                }
            }
        }
        return f;
    }

    /**
     * Get the value of the data column for this Uri. This is useful for
     * MediaStore Uris, and other file-based ContentProviders.
     *
     * @param context       The context.
     * @param uri           The Uri to query.
     * @param selection     (Optional) Filter used in the query.
     * @param selectionArgs (Optional) Selection arguments used in the query.
     * @return The value of the _data column, which is typically a file path.
     */
    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {

        Cursor cursor = null;
        String column = MediaStore.Files.FileColumns.DATA;
        String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            // A null cursor or an empty result both give null; only the first row is read.
            if (cursor == null) return null;
            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            } else return null;
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    private static String getStorageRootPath(File folder) {
        if (folder != null) {
            long size = getStorageSize(folder);

            File parent;
            // Climbs while the parent reports the same total space, taken as the same volume.
            // Example: if a cache folder and its parents up to /storage/sdcard1 all report 32 GB
            // and /storage reports another size, the root is /storage/sdcard1.
            while ((parent = folder.getParentFile()) != null && getStorageSize(parent) == size)
                folder = parent;

            return folder.getAbsolutePath();
        }
        return null;
    }

    /**
     * @return a list of absolute paths to the storage directories detected
     */
    public static List getStorageDirs(Context context, boolean includePrimaryStorage) {
        List ld = null;
        File[] externalCacheDirs = ContextCompat.getExternalCacheDirs(context);
        // Index 0 of getExternalCacheDirs is the primary volume and later indexes are secondary
        // ones; entries can be null. No entries gives null.
        if (externalCacheDirs == null || externalCacheDirs.length == 0) {
            return ld;
        } else if (externalCacheDirs.length == 1) {

            File m = externalCacheDirs[0];
            if (m == null) return ld;
            // With a single entry, a null or unmounted directory, or an emulated one that wasn't
            // asked for, gives null.
            if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(m))) return ld;
            // Do not give back emulated memory if not explicitly requested
            if (!includePrimaryStorage
                    && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                    && Environment.isExternalStorageEmulated())
                return ld;
        }

        ld = new ArrayList();
        int i = 0;
        // Index 0 is added when primary storage is requested, or when it is the only entry and
        // passed the checks above.
        if (includePrimaryStorage || externalCacheDirs.length == 1)
            ld.add(getStorageRootPath(externalCacheDirs[i]));

        for (i = 1; i < externalCacheDirs.length; i++) {
            File m = externalCacheDirs[i];
            if (m == null) continue;
            if (!Environment.MEDIA_MOUNTED.equals(EnvironmentCompat.getStorageState(m))) continue;
            ld.add(getStorageRootPath(externalCacheDirs[i]));
        }
        // Callers get null rather than an empty list.
        if (ld.isEmpty()) ld = null;
        return ld;
    }

    /**
     * Opens a directory chooser: the document tree picker where document tree
     * access is used, otherwise the built-in file dialog.
     *
     * @param activity the activity that calls this function, used to register
     *                 the appropriate callback
     */
    public static void openDirectoryPicker(Activity activity) {
        StorageAccess s;
        // Lollipop and later use the document tree picker; KitKat and older versions both fall
        // through to the file dialog.
        if (DeviceChecks.isLollipopOrLater()) {
            s = new DocumentTreeAccess(activity);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            s = new MediaStoreAccess(activity);
        } else {
            s = new StorageAccess();
        }

        if (s instanceof DocumentTreeAccess) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            activity.startActivityForResult(intent, 1302);
        } else {
            Intent intent = new Intent(activity, FileDialog.class);
            // The extras are keys the FileDialog activity reads; browsing starts at primary
            // external storage and directories may be selected.
            intent.putExtra("START_PATH", Environment.getExternalStorageDirectory().getPath());
            intent.putExtra("CAN_SELECT_DIR", true);
            intent.putExtra("SELECTION_MODE", 1);
            intent.putExtra("FORMAT_FILTER", new String[]{"."});
            activity.startActivityForResult(intent, 1301);
        }

    }

    public static boolean isExternalStorageDocument(Uri uri) {
        // Authority of the system external storage documents provider; getFileFromUri resolves
        // only URIs with it.
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static long getStorageSize(File f) {
        long size;
        if (VersionChecks.isGingerbreadOrLater()) {
            size = f.getTotalSpace();
        } else {
            StatFs fs = new StatFs(f.getPath());
            // The cast to long comes before the multiply so large volumes don't overflow int:
            // 1,000,000 blocks of 4096 bytes is 4,096,000,000, above Integer.MAX_VALUE.
            size = fs.getBlockCount() * (long) fs.getBlockSize();
        }
        return size;
    }


}
