/*
 * Maps camera action codes to recording control on Main: 100 starts recording, 101 stops it with
 * true, and other codes are ignored.
 */
package com.evbeto.android.cinema;

import com.evbeto.android.corecamera.OnActionListener;

final class ActionListener implements OnActionListener {
	final Main main;

	ActionListener(Main main) {
		this.main = main;
	}

	@Override
	public final void onAction(int action) {
		switch (action) {
		case 100:
			main.startRecording();
			break;
		case 101:
			main.stopRecording(true);
			break;
		}
	}
}
