/*
 * Dialog listener that, for any button, runs RestartRunnable on a new thread to relaunch Main.
 */
package com.evbeto.android.cinema;

import android.content.DialogInterface;

final class RestartClickListener implements DialogInterface.OnClickListener {
	final Main main;

	RestartClickListener(Main main) {
		this.main = main;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		new Thread(new RestartRunnable(this)).start();
	}

}
