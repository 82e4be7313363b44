/*
 * Handles the positive answer by storing "interaction_always_use_external" as true in the default
 * shared preferences. commit writes synchronously, so the preference is saved before image capture
 * opens.
 */
package com.evbeto.android.cinema;

import android.content.DialogInterface;
import android.preference.PreferenceManager;

final class ExternalViewerYesListener implements android.content.DialogInterface.OnClickListener {
	
	final ExternalViewerPrompt parent;

	ExternalViewerYesListener(ExternalViewerPrompt parent) {
		this.parent = parent;
	}

	public final void onClick(DialogInterface dialog, int which) {
		PreferenceManager.getDefaultSharedPreferences(parent.mainActivity.context).edit()
				.putBoolean("interaction_always_use_external", true).commit();
        parent.mainActivity.openImageCapture();
	}
}
