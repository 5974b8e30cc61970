// Stand-in for the Baidu map SDK, written for this project, with only the members the app calls.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** Moves its MapView: the zoom and centre are kept by the view, which re-lays out its children. */
public class MapController {
	private final MapView mapView;
	private boolean clickEnabled = true;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/** Clamped to 3..19. */
	public boolean setZoom(float zoom) {
		return mapView.setView(null, Math.round(zoom));
	}

	public void setCenter(GeoPoint p) {
		mapView.setView(p, mapView.getZoomLevel());
	}

	/** No animation here: moves straight to the point. */
	public void animateTo(GeoPoint p) {
		setCenter(p);
	}

	public void enableClick(boolean enable) {
		clickEnabled = enable;
	}
}
