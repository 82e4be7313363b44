/*
 * Routes a preference click to CinemaUtils.openHelp, with the settings screen as the context. It
 * returns true to mark the click as handled.
 */
package com.evbeto.android.cinema.preferences;

import android.preference.Preference;

import com.evbeto.android.cinema.CinemaUtils;

/**
 * Opens the help pages.
 */
final class ShowHelpClickListener implements Preference.OnPreferenceClickListener {
    final NewCameraPreferences preferences;

    ShowHelpClickListener(NewCameraPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CinemaUtils.openHelp(preferences);
        return true;
    }
}
