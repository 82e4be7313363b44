/*
 * Routes a preference click to CinemaUtils.showAboutDialog, with the settings screen as the
 * context. It returns true to mark the click as handled, so no other action for it runs.
 */
package com.evbeto.android.cinema.preferences;

import android.preference.Preference;

import com.evbeto.android.cinema.CinemaUtils;

/**
 * Shows the about dialog.
 */
final class AboutDialogClickListener implements Preference.OnPreferenceClickListener {
    final NewCameraPreferences preferences;

    AboutDialogClickListener(NewCameraPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CinemaUtils.showAboutDialog(preferences);
        return true;
    }
}
