/*
 * Dialog button listener whose onClick has an empty body, so the click runs no code of its own.
 */
package com.evbeto.android.cinema;

import android.content.DialogInterface;

final class NoOpClickListener implements DialogInterface.OnClickListener {
	final Main main;

	NoOpClickListener(Main main) {
		this.main = main;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
