// Stand-in for the Baidu location SDK, written for this project, with only the members the app calls.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands on the fixes of Android's LocationManager: GPS (unless setOpenGps(false)) and the network
 * provider when it is enabled, every scanSpan ms (at least 1000) on the main looper. Coordinates are
 * passed on as the phone gives them (no conversion to the option's coordinate type). Without the
 * location permission, or without the providers, no fixes arrive.
 */
public class LocationClient {
	private final LocationManager manager;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final LocationListener relay = new LocationListener() {
		public void onLocationChanged(Location location) { deliver(location); }

		public void onStatusChanged(String provider, int status, Bundle extras) {}

		public void onProviderEnabled(String provider) {}

		public void onProviderDisabled(String provider) {}
	};

	public LocationClient(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (listener != null && !listeners.contains(listener)) listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		if (option != null) this.option = option;
	}

	public void start() {
		if (started || manager == null) return;
		started = true;
		long span = Math.max(1000, option.getScanSpan());
		if (option.isOpenGps()) request(LocationManager.GPS_PROVIDER, span);
		try {
			if (manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) request(LocationManager.NETWORK_PROVIDER, span);
		} catch (RuntimeException e) { // no such provider
		}
		requestLocation();
	}

	public void stop() {
		if (!started) return;
		started = false;
		try {
			manager.removeUpdates(relay);
		} catch (RuntimeException e) {
		}
	}

	/** Delivers the newest last-known fix now. Returns 0, or 1 when not started. */
	public int requestLocation() {
		if (!started) return 1;
		Location best = null;
		for (String p : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			try {
				Location l = manager.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			} catch (RuntimeException e) { // SecurityException (no permission) or no such provider
			}
		}
		if (best != null) deliver(best);
		return 0;
	}

	private void request(String provider, long span) {
		try {
			manager.requestLocationUpdates(provider, span, 0f, relay, Looper.getMainLooper());
		} catch (RuntimeException e) { // SecurityException (no permission) or no such provider
		}
	}

	private void deliver(Location l) {
		BDLocation b = new BDLocation();
		b.setLatitude(l.getLatitude());
		b.setLongitude(l.getLongitude());
		b.setRadius(l.getAccuracy());
		b.setDerect(l.getBearing());
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) listener.onReceiveLocation(b);
	}
}
