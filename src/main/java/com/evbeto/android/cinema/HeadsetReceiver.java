/*
 * Receives headset-plug and Bluetooth SCO audio broadcasts for Main, updating the headset icon,
 * Main's headphonesConnected flag and its Bluetooth status.
 */
package com.evbeto.android.cinema;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

final class HeadsetReceiver extends BroadcastReceiver {
	final Main main;

	HeadsetReceiver(Main main) {
		super();
		this.main = main;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
			// state 1 means plugged in; a microphone counts only while the headset is connected.
			int state = intent.getIntExtra("state", 0);
			boolean connected = state == 1;
			boolean microphone = intent.getIntExtra("microphone", 0) == 1
					&& connected;
			final String name = intent.getStringExtra("name");

			ImageView status = (ImageView) main
					.findViewById(R.id.iHeadsetStatus);
			// Icon priority: the microphone image when the headset has one, the plain headset
			// image when connected, hidden otherwise.
			if (microphone) {
				status.setImageResource(R.drawable.microphone_plugged);

				status.setVisibility(View.VISIBLE);
			} else {
				if (connected) {
					status.setImageResource(R.drawable.headset_plugged);

					status.setVisibility(View.VISIBLE);
				} else {
					status.setVisibility(View.GONE);
				}

			}
			main.headphonesConnected = connected;
			// Any disconnect stops audio monitoring in Main.
			if (!main.headphonesConnected) {
				main.stopAudioMonitoring();
			}
		} else if (intent.getAction().equals(
				AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
			// -1 is passed on when the extra is missing.
			int state = intent.getIntExtra(AudioManager.EXTRA_SCO_AUDIO_STATE,
					-1);
			Log.d("CinemaFV5-Main", "Audio SCO state: " + state);

			main.updateBluetoothStatus(state);
		}
	}
}
