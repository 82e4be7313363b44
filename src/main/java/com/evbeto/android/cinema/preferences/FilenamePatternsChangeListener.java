/*
 * Checks a new file name pattern before the preference framework stores it. The outcome depends
 * only on CameraSettings.isValidFilenamePattern, so the rules for a pattern live there.
 */
package com.evbeto.android.cinema.preferences;

import android.app.AlertDialog;
import android.preference.Preference;

import com.evbeto.android.cinema.R;
import com.evbeto.android.corecamera.CameraSettings;

/**
 * Accepts a custom file name pattern only when CameraSettings finds it valid; otherwise the old
 * pattern stays and a dialog tells the user what a pattern may hold.
 */
final class FilenamePatternsChangeListener implements Preference.OnPreferenceChangeListener {
    final NewCameraPreferences preferences;

    FilenamePatternsChangeListener(NewCameraPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        if (CameraSettings.isValidFilenamePattern((String) newValue)) {
            // Returning true lets the framework persist the new pattern.
            return true;
        }
        new AlertDialog.Builder(preferences).setMessage(R.string.invalid_filename_pattern_message)
                .setPositiveButton(android.R.string.ok, null).create().show();
        // Returning false leaves the stored pattern unchanged, so an invalid one is never saved.
        return false;
    }
}
