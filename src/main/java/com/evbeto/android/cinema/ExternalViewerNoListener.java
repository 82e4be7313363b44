/*
 * Handles the negative answer to the always-use question by going on to openImageCapture without
 * storing any preference.
 */
package com.evbeto.android.cinema;

import android.content.DialogInterface;

final class ExternalViewerNoListener implements android.content.DialogInterface.OnClickListener {
	
	final ExternalViewerPrompt parent;

    ExternalViewerNoListener(ExternalViewerPrompt parent) {
    	this.parent = parent;
    }
	public final void onClick(DialogInterface dialog, int which) {
        parent.mainActivity.openImageCapture();
	}
}
