/*
 * Reports failures to open a clip in an external viewer. Code 0 shows a no-viewer message the user
 * can suppress under the key "dnsa-no-image-viewer-found". Any other code shows a plain alert that
 * cannot be suppressed.
 */
package com.evbeto.android.cinema;

import android.app.AlertDialog;

import com.evbeto.android.corecamera.dialogs.DontShowAgainDialog;
import com.evbeto.android.corecamera.dialogs.ViewerErrorListener;

final class ViewerErrorDialog implements ViewerErrorListener {

	final Main mainActivity;

	ViewerErrorDialog(Main mainActivity) {
		this.mainActivity = mainActivity;
	}

	@Override
	public final void showViewerError(int errorCode) {
		switch (errorCode) {
		case 0:
			new DontShowAgainDialog(mainActivity.context, "dnsa-no-image-viewer-found").setMessage(R.string.no_image_viewer_found_message)
					.setPositiveButton(android.R.string.ok, null).show();
			break;

		default:
			AlertDialog alertDialog = new AlertDialog.Builder(mainActivity.context)
					.setMessage(R.string.an_unexpected_error_has_been_found_when_trying_to_open_the_last_clip_on_an_external_video_viewer_application)
					.setPositiveButton(android.R.string.ok, null).create();
			alertDialog.show();
		}
	}
}
