/*
 * Holds fixed integer constants named after weather conditions, with day, night and numbered
 * variants, so other code can refer to them by name.
 */
package com.fw.gps.util;

public class Content {
	public static final int MOON_SUN = 2130837778;
	public static final int DAY_SUN = 2130837779;
	public static final int MOON_CLOUD = 2130837780;
	public static final int DAY_CLOUD = 2130837781;
	public static final int SNOW1 = 2130837773;
	public static final int SNOW2 = 2130837774;
	public static final int RAIN1 = 2130837783;
	public static final int RAIN2 = 2130837785;
	public static final int THUNDER_RAIN1 = 2130837787;

}
