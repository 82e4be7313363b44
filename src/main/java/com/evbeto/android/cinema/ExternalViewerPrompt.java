/*
 * Asks, through a dialog that can be suppressed under the key "dnsa-always-use-external", whether
 * to always proceed this way. Yes, no and the suppressed case all lead to openImageCapture; only
 * yes also saves a preference.
 */
package com.evbeto.android.cinema;

import android.content.DialogInterface;

import com.evbeto.android.corecamera.dialogs.DontShowAgainDialog;

final class ExternalViewerPrompt implements android.content.DialogInterface.OnClickListener {

	final Main mainActivity;

	ExternalViewerPrompt(Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * show() returns true when the dialog is displayed. In that case the button listeners continue
	 * the flow instead of this method.
	 */
	public final void onClick(DialogInterface dialog, int which) {
		// When the question is suppressed, continue right away
		if (!new DontShowAgainDialog(mainActivity.context, "dnsa-always-use-external")
				.setMessage(R.string.do_you_want_to_do_this_always).setPositiveButton(android.R.string.yes, new ExternalViewerYesListener(this))
				.setNegativeListener(new ExternalViewerNoListener(this)).show()) {
			mainActivity.openImageCapture();
		}
	}
}
