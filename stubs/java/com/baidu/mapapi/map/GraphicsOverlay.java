// Stand-in for the Baidu map SDK, written for this project, with only the members the app calls.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

/** Holds graphics (lines, circles) that its MapView paints. */
public class GraphicsOverlay extends Overlay {
	private final MapView mapView;
	private final List<Graphic> graphics = new ArrayList<Graphic>();

	public GraphicsOverlay(MapView mapView) {
		this.mapView = mapView;
	}

	/** Adds the graphic; returns its index as an id. */
	public long setData(Graphic graphic) {
		graphics.add(graphic);
		if (mapView != null) mapView.invalidate();
		return graphics.size() - 1;
	}

	public void removeAll() {
		graphics.clear();
		if (mapView != null) mapView.invalidate();
	}

	public List<Graphic> getAllGraphics() {
		return new ArrayList<Graphic>(graphics);
	}
}
