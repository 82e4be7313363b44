/*
 * Routes a preference click to CinemaUtils.showCameraInfo, with the settings screen as the
 * context. Returning true tells the preference framework the click was consumed, so no intent
 * attached to the preference is launched.
 */
package com.evbeto.android.cinema.preferences;

import android.preference.Preference;

import com.evbeto.android.cinema.CinemaUtils;

/**
 * Shows what the camera supports, copied to the clipboard, with "send via email".
 */
final class CameraInformationClickListener implements Preference.OnPreferenceClickListener {
    final NewCameraPreferences preferences;

    CameraInformationClickListener(NewCameraPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        CinemaUtils.showCameraInfo(preferences);
        return true;
    }
}
