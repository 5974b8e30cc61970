// Stand-in for the Baidu map SDK, written for this project, with only the members the app calls.
package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/** A shape: a polyline, or a circle of a radius in metres. */
public class Geometry {
	GeoPoint[] points;
	GeoPoint center;
	int radius;

	public void setPolyLine(GeoPoint[] points) {
		this.points = points == null ? null : points.clone();
		center = null;
	}

	public void setCircle(GeoPoint center, int radiusMetres) {
		this.center = center;
		this.radius = radiusMetres;
		points = null;
	}
}
