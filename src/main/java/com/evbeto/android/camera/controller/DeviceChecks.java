/*
 * Answers device questions for camera selection: the SDK level, and the OxygenOS version read as a
 * property from /default.prop.
 */
package com.evbeto.android.camera.controller;

import android.os.Build;

import com.evbeto.android.version.Version;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public final class DeviceChecks {
    private static String readSystemProperty(String key, String defaultValue) {
        File file = new File("/default.prop");
        if(file.exists()) {
            // Matches lines that start with the key plus "=", so ro.oxygen.version=2.1.0 yields
            // 2.1.0. The first match wins.
            String tag = key+"=";
            try (FileInputStream fis = new FileInputStream(file)) {
                BufferedReader in = new BufferedReader(new InputStreamReader(fis));
                String line;
                while((line = in.readLine()) != null) {
                    if (line.startsWith(tag)) {
                        return line.substring(tag.length());
                    }
                }
            } catch (FileNotFoundException e) {
                // Read errors are only printed. defaultValue is then returned, as it is when the
                // file or key is absent.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return defaultValue;
    }

    public static boolean isLollipopOrLater() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    // compares the given version with the OxygenOS version from /default.prop
    public static boolean isOxygenOsVersionAtMost(String version) {
        Version thisVersion = new Version(version);
        String oneplusVersion = readSystemProperty("ro.oxygen.version", "");
        // An empty or absent property returns false without parsing.
        if(oneplusVersion.length() != 0) {
            try {
                // Returns true when compareVersions of the given version against the device
                // version is zero or negative. An IllegalArgumentException from parsing or
                // comparing the device version gives false.
                if (thisVersion.compareVersions(new Version(oneplusVersion)) <= 0)
                    return true;
            } catch(IllegalArgumentException ex) {
            }
        }
        return false;
    }
}
