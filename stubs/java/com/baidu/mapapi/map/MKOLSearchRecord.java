// Stand-in for the Baidu map SDK, written for this project, with only the members the app calls.
package com.baidu.mapapi.map;

/** A city the offline map offers. */
public class MKOLSearchRecord {
	public int cityID;
	public String cityName;
	public int size; // bytes
	public int cityType; // 0 country, 1 province, 2 city
}
