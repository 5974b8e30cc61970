// Stand-in for the Google Maps Android API, written for this project, with only the members the app calls.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/** A line on a GoogleMap; its state is a PolylineOptions that the map reads. */
public class Polyline {
	private final PolylineOptions state;

	protected Polyline(PolylineOptions state) {
		this.state = state;
	}

	public void setVisible(boolean visible) { state.visible(visible); onChanged(); }

	public boolean isVisible() { return state.isVisible(); }

	public List<LatLng> getPoints() { return new ArrayList<LatLng>(state.getPoints()); }

	protected void onChanged() {}
}
