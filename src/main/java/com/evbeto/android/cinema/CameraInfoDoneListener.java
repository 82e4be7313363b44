/*
 * A button listener with an empty onClick, so passing it takes no action of its own.
 */
package com.evbeto.android.cinema;

import android.content.DialogInterface;

/**
 * Does nothing, because the dialog dismisses itself when a button is pressed.
 */
final class CameraInfoDoneListener implements DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialog, int which) {
	}

}
