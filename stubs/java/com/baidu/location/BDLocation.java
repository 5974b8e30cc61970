// Stand-in for the Baidu location SDK, written for this project, with only the members the app calls.
package com.baidu.location;

/** One fix. Speed is in km/h, time is "yyyy-MM-dd HH:mm:ss"; the city is null (no geocoding here). */
public class BDLocation {
	private double latitude, longitude;
	private float radius, direction, speed;
	private String city, time;

	public double getLatitude() { return latitude; }

	public void setLatitude(double latitude) { this.latitude = latitude; }

	public double getLongitude() { return longitude; }

	public void setLongitude(double longitude) { this.longitude = longitude; }

	public float getRadius() { return radius; }

	public void setRadius(float radius) { this.radius = radius; }

	/** The bearing in degrees. */
	public float getDerect() { return direction; }

	public void setDerect(float direction) { this.direction = direction; }

	public float getSpeed() { return speed; }

	public void setSpeed(float speed) { this.speed = speed; }

	public String getCity() { return city; }

	public void setCity(String city) { this.city = city; }

	public String getTime() { return time; }

	public void setTime(String time) { this.time = time; }
}
