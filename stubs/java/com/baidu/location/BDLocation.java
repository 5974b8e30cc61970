// Stand-in for the Baidu location SDK, written for this project, with only the members the app calls.
package com.baidu.location;

/** One fix. The city is null (no geocoding here). */
public class BDLocation {
	private double latitude, longitude;
	private float radius, direction;
	private String city;

	public double getLatitude() { return latitude; }

	public void setLatitude(double latitude) { this.latitude = latitude; }

	public double getLongitude() { return longitude; }

	public void setLongitude(double longitude) { this.longitude = longitude; }

	public float getRadius() { return radius; }

	public void setRadius(float radius) { this.radius = radius; }

	/** The bearing in degrees. */
	public float getDerect() { return direction; }

	public void setDerect(float direction) { this.direction = direction; }

	public String getCity() { return city; }
}
