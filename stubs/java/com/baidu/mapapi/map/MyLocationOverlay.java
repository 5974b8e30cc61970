// Stand-in for the Baidu map SDK, written for this project, with only the members the app calls.
package com.baidu.mapapi.map;

public class MyLocationOverlay extends Overlay {
	protected final MapView mapView;

	public MyLocationOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	protected boolean dispatchTap() {
		return false;
	}
}
