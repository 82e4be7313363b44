/*
 * Forwards every settings change to BaseCamera.refreshExposure, keeping the shown exposure
 * current.
 */
package com.evbeto.android.corecamera;

/**
 * The camera screen's SettingsListener: when CameraSettings reports changed settings, the shown
 * exposure is read again.
 */
final class ExposureRefreshListener implements SettingsListener {
	final BaseCamera owner;

	ExposureRefreshListener(BaseCamera owner) {
		this.owner = owner;
	}

	@Override
	public final void onSettingsChanged() {
		owner.refreshExposure();
	}
}
