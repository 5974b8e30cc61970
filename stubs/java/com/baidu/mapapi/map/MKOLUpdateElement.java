// Stand-in for the Baidu map SDK, written for this project, with only the members the app calls.
package com.baidu.mapapi.map;

/** The download state of one city's offline map. */
public class MKOLUpdateElement {
	public static final int DOWNLOADING = 1;
	public static final int WAITING = 2;
	public static final int SUSPENDED = 3;
	public static final int FINISHED = 4;
	public int cityID;
	public String cityName;
	public int ratio; // 0..100
	public int status;
}
