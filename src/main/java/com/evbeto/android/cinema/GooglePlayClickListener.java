/*
 * Sends the user to a store listing from a dialog button. It tries the market: scheme first, then
 * falls back to the store's https listing for the same package id.
 */
package com.evbeto.android.cinema;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Neutral button of the "photo camera not found" dialog: opens the app store page of the photo
 * camera package that Main looks for first, or its web page when no store app is installed.
 */
final class GooglePlayClickListener implements DialogInterface.OnClickListener {
	final Main main;

	GooglePlayClickListener(Main main) {
		this.main = main;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String packageName = "com.evbeto.android.camera.pro";
		try {
			main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException e) {
			main.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
}
