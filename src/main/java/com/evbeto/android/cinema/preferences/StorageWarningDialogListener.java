/*
 * OK handler for the KitKat storage notice: it opens the directory picker for the preferences
 * activity held by the parent click listener, ignoring which button fired.
 */
package com.evbeto.android.cinema.preferences;

import android.content.DialogInterface;

final class StorageWarningDialogListener implements DialogInterface.OnClickListener {
    final StorageFolderClickListener parent;

    StorageWarningDialogListener(StorageFolderClickListener parent) {
        this.parent = parent;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        NewCameraPreferences.pickStorageFolder(parent.preferences);
    }
}
