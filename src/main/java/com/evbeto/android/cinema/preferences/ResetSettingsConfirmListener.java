/*
 * Clears every stored value that has a matching preference on the screen, then closes the screen.
 * A key counts only if findPreference finds it.
 */
package com.evbeto.android.cinema.preferences;

import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * The "yes, reset" button: removes every stored value that a preference of the settings screen
 * holds, so that the defaults apply again, and closes the settings. State that the app keeps
 * under other keys (first start, last clip, dialogs not to show again) stays.
 */
final class ResetSettingsConfirmListener implements DialogInterface.OnClickListener {
    final NewCameraPreferences preferences;

    ResetSettingsConfirmListener(NewCameraPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SharedPreferences sharedPreferences = preferences.getPreferenceManager()
                .getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removals go to the editor, not to the map being iterated, so the loop never changes what
        // it walks.
        for (String key : sharedPreferences.getAll().keySet()) {
            if (preferences.findPreference(key) != null) {
                editor.remove(key);
            }
        }
        // commit writes synchronously, so the removals are on disk before finish closes the
        // screen.
        editor.commit();
        preferences.finish();
    }
}
