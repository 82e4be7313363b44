/*
 * Shows an informational dialog each time the switch is turned on, and accepts every change.
 */
package com.evbeto.android.cinema.preferences;

import android.app.AlertDialog;
import android.preference.Preference;

import com.evbeto.android.cinema.R;

/**
 * The "disable AGC" switch. With it on, AppSettings.getAudioSource records from the voice
 * recognition source instead of the chosen audio source (whose list the preference XML disables
 * meanwhile); turning it on says so.
 */
final class DisableAgcChangeListener implements Preference.OnPreferenceChangeListener {
    final NewCameraPreferences preferences;

    DisableAgcChangeListener(NewCameraPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        // The cast expects a Boolean, as a checkbox or switch preference gives. Turning the switch
        // off shows nothing.
        if ((Boolean) newValue) {
            new AlertDialog.Builder(preferences).setMessage(R.string.disable_agc_dialog_message)
                    .setPositiveButton(android.R.string.ok, null).create().show();
        }
        // The listener always returns true, so the new value is stored either way, and the dialog
        // only informs.
        return true;
    }
}
