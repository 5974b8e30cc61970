// Stand-in for the Google Maps Android API, written for this project, with only the members the app calls.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean myLocationButton;

	UiSettings() {}

	public void setMyLocationButtonEnabled(boolean enabled) { myLocationButton = enabled; }
}
