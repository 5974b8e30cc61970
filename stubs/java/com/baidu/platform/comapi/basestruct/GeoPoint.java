// Stand-in for the Baidu map SDK, written for this project, with only the members the app calls.
package com.baidu.platform.comapi.basestruct;

/** A position in microdegrees (degrees x 1E6). */
public class GeoPoint {
	private int latE6;
	private int lngE6;

	public GeoPoint(int latE6, int lngE6) {
		this.latE6 = latE6;
		this.lngE6 = lngE6;
	}

	public int getLatitudeE6() { return latE6; }

	public int getLongitudeE6() { return lngE6; }

	@Override
	public boolean equals(Object o) {
		return o instanceof GeoPoint && ((GeoPoint) o).latE6 == latE6 && ((GeoPoint) o).lngE6 == lngE6;
	}

	@Override
	public int hashCode() { return latE6 * 31 + lngE6; }

	@Override
	public String toString() { return "GeoPoint: Latitude: " + latE6 + ", Longitude: " + lngE6; }
}
