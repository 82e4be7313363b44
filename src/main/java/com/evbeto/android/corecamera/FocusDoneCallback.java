/*
 * Called by the controller when an autofocus finishes; it clears the owner's capturing flag, then
 * passes the success result on.
 */
package com.evbeto.android.corecamera;

import com.evbeto.android.camera.controller.AutoFocusCallback;

/**
 * Ends an autofocus that BaseCamera.startFocus began: the focus run is over, and the screen gets
 * its result through onTouchFocusEnd.
 */
final class FocusDoneCallback implements AutoFocusCallback {
	final BaseCamera owner;

	FocusDoneCallback(BaseCamera owner) {
		this.owner = owner;
	}

	@Override
	public final void onAutoFocus(boolean success) {
		// Cleared first, so the camera is no longer marked as capturing by the time
		// onTouchFocusEnd runs.
		owner.capturing = false;
		owner.onTouchFocusEnd(success);
	}
}
