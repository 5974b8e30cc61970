package com.fw.gps.model;

/**
 * One position of a device, as the history and tracking screens show it.
 */
public class Location {
	public int deviceid;
	public String name;
	public String time;
	public double lat;
	public double lng;
	public String course;
	public double speed;
	public boolean isStop;
	public boolean isGPS;
	public String StopTime;
	public int intStatus;
}
