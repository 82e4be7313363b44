/*
 * Opens the confirmation step through NewCameraPreferences.showResetSettingsDialog instead of
 * resetting on the click itself. It returns true to mark the click as handled.
 */
package com.evbeto.android.cinema.preferences;

import android.preference.Preference;

/**
 * The "reset settings" entry: asks before anything is reset.
 */
final class ResetPreferencesClickListener implements Preference.OnPreferenceClickListener {
    final NewCameraPreferences preferences;

    ResetPreferencesClickListener(NewCameraPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        NewCameraPreferences.showResetSettingsDialog(preferences);
        return true;
    }
}
