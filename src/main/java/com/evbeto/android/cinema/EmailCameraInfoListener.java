/*
 * Handles the send button of the camera-info dialog by opening a chooser for a plain-text email.
 * The subject names the device manufacturer and model, and the body is the text captured when the
 * dialog was built.
 */
package com.evbeto.android.cinema;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

final class EmailCameraInfoListener implements android.content.DialogInterface.OnClickListener {
	
	private final Context context;
	private final String cameraInfo;
	
	EmailCameraInfoListener(Context context, String cameraInfo) {
		this.context = context;
		this.cameraInfo = cameraInfo;
	}
	
	public final void onClick(DialogInterface dialogInterface, int which) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { "support@mail.example" });
		intent.putExtra(
				Intent.EXTRA_SUBJECT,
				context.getString(R.string.camera_parameters_of, new Object[] {
						android.os.Build.MANUFACTURER, android.os.Build.MODEL }));
		intent.putExtra(Intent.EXTRA_TEXT, cameraInfo);
		context.startActivity(Intent.createChooser(intent,
				context.getString(R.string.application_to_send_camera_parameters)));
	}
}
