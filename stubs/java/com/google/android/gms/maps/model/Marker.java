// Stand-in for the Google Maps Android API, written for this project, with only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * A marker on a GoogleMap. Its state is a MarkerOptions that the map reads; the map subclasses it
 * to hear about changes through the protected hooks.
 */
public class Marker {
	private final MarkerOptions state;

	protected Marker(MarkerOptions state) {
		this.state = state;
	}

	public String getTitle() { return state.getTitle(); }

	public void setTitle(String title) { state.title(title); onChanged(); }

	public LatLng getPosition() { return state.getPosition(); }

	public boolean isVisible() { return state.isVisible(); }

	public void setVisible(boolean visible) {
		state.visible(visible);
		if (!visible) hideInfoWindow();
		onChanged();
	}

	public void remove() {
		hideInfoWindow();
		onRemove();
	}

	/** Shows this marker's info window (from the map's InfoWindowAdapter) in place of any other. */
	public void showInfoWindow() {
		if (state.isVisible()) onInfoWindow(true);
	}

	public void hideInfoWindow() { onInfoWindow(false); }

	protected void onChanged() {}

	protected void onRemove() {}

	protected void onInfoWindow(boolean show) {}
}
