package com.evbeto.android.cinema.preferences;

import android.os.Build;
import android.preference.Preference;

import com.evbeto.android.cinema.R;
import com.evbeto.android.corecamera.dialogs.DontShowAgainDialog;

final class StorageFolderClickListener implements Preference.OnPreferenceClickListener {
    final NewCameraPreferences preferences;

    StorageFolderClickListener(NewCameraPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // Applies only on API 19 exactly. Every other version opens the picker directly.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            // On KitKat, inform about storage first; the picker opens from the dialog
            if (new DontShowAgainDialog(preferences, "dnsa-kitkat-storage")
                    .setMessage(R.string.dnsa_kitkat_storage_information_message)
                    .setPositiveButton(android.R.string.ok, new StorageWarningDialogListener(this))
                    .show()) {
                // true marks the click as handled. The picker then opens only when OK is pressed,
                // through StorageWarningDialogListener.
                return true;
            }
            // The user chose not to see the information again: the picker opens at once.
        }
        return NewCameraPreferences.pickStorageFolder(preferences);
    }
}
