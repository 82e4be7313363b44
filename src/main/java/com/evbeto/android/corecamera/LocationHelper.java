/*
 * Tracks the newest location from the GPS and network providers. start seeds the location with the
 * newest last known fix, then registers this listener for updates. onLocationChanged replaces the
 * stored fix with every update, and stop unregisters.
 */
package com.evbeto.android.corecamera;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Keeps the device's latest location for the recording's GPS metadata. Updates run between
 * start() and stop(), and only while the app holds a location permission; the last known fix is
 * taken at start.
 */
public final class LocationHelper implements LocationListener {
	/**
	 * GPS is checked before network; between the two last known fixes, the newer one by time is
	 * kept.
	 */
	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private final Context context;
	private final LocationManager locationManager;
	private Location location;
	/**
	 * True once any provider has been registered, which is what lets stop call removeUpdates.
	 */
	private boolean started = false;

	public LocationHelper(Context context) {
		this.context = context;
		this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public final void start() {
		// Calling start again while started does nothing; with no location service or no
		// permission nothing is registered.
		if (started || locationManager == null || !isPermitted()) {
			return;
		}
		for (String provider : PROVIDERS) {
			// Each provider gets its own try, so a RuntimeException such as a SecurityException
			// from one does not skip the other.
			try {
				if (locationManager.isProviderEnabled(provider)) {
					Location last = locationManager.getLastKnownLocation(provider);
					if (last != null && (location == null || last.getTime() > location.getTime())) {
						location = last;
					}
					// Asks for updates at most every 10 s and only after moving 10 m.
					locationManager.requestLocationUpdates(provider, 10000, 10, this);
					started = true;
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	public final void stop() {
		if (started) {
			// One call unregisters both providers, because both use this same listener.
			locationManager.removeUpdates(this);
			started = false;
		}
	}

	/**
	 * Call this first: getLatitude and getLongitude read the stored fix directly.
	 */
	public final boolean hasLocation() {
		return location != null;
	}

	public final double getLatitude() {
		return location.getLatitude();
	}

	public final double getLongitude() {
		return location.getLongitude();
	}

	private boolean isPermitted() {
		return context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
				|| context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
	}

	@Override
	public final void onLocationChanged(Location location) {
		// Any update replaces the stored fix, from either provider, regardless of its time.
		this.location = location;
	}

	@Override
	public final void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public final void onProviderEnabled(String provider) {
	}

	@Override
	public final void onProviderDisabled(String provider) {
	}
}
