/*
 * Warns when the switch is turned on and never blocks a change. Storing the value is what triggers
 * the rebuild of the list.
 */
package com.evbeto.android.cinema.preferences;

import android.app.AlertDialog;
import android.preference.Preference;

import com.evbeto.android.cinema.R;

/**
 * The "show extended resolutions" switch. Turning it on warns that the extra sizes may not
 * record on every device; the resolution list itself is rebuilt by
 * NewCameraPreferences.onSharedPreferenceChanged once the value is stored.
 */
final class ExtendedResolutionsChangeListener implements Preference.OnPreferenceChangeListener {
    final NewCameraPreferences preferences;

    ExtendedResolutionsChangeListener(NewCameraPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast expects the Boolean that a two-state preference delivers, and turning the
        // switch off is silent.
        if ((Boolean) newValue) {
            new AlertDialog.Builder(preferences)
                    .setMessage(R.string.extended_video_resolutions_warning_message)
                    .setPositiveButton(android.R.string.ok, null).create().show();
        }
        // Returning true lets the framework store the value, which then reaches the shared
        // preference listener.
        return true;
    }
}
