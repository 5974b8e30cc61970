// Stand-in for the Google Maps Android API, written for this project, with only the members the app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
	private CameraUpdateFactory() {}

	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) { return new CameraUpdate(target, zoom); }

	public static CameraUpdate newLatLng(LatLng target) { return new CameraUpdate(target, Float.NaN); }
}
