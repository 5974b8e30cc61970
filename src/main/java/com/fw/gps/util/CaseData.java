package com.fw.gps.util;

import com.yw.gps.bbl.R;

/**
 * Picks the car icon and the heading's name for a course in degrees (0 = north, clockwise).
 */
public class CaseData {
	private static final int[] MOVE = { R.drawable.car_move_0, R.drawable.car_move_1, R.drawable.car_move_2,
			R.drawable.car_move_3, R.drawable.car_move_4, R.drawable.car_move_5, R.drawable.car_move_6,
			R.drawable.car_move_7 };
	private static final int[] STOP = { R.drawable.car_stop_0, R.drawable.car_stop_1, R.drawable.car_stop_2,
			R.drawable.car_stop_3, R.drawable.car_stop_4, R.drawable.car_stop_5, R.drawable.car_stop_6,
			R.drawable.car_stop_7 };
	private static final int[] COURSE = { R.string.course_north, R.string.course_northeast, R.string.course_east,
			R.string.course_southeast, R.string.course_south, R.string.course_southwest, R.string.course_west,
			R.string.course_northwest };

	/**
	 * The heading's sector, 0 to 7, each 45 degrees wide and centred on its direction: 0 covers
	 * 337.5 to 22.5 degrees.
	 */
	private static int sector(int course) {
		return (int) Math.floor((((course % 360) + 360) % 360 + 22.5) / 45) % 8;
	}

	/**
	 * status 1 is moving, anything else (2) stopped.
	 */
	public static int returnIconInt(int course, int status) {
		int[] icons = status == 1 ? MOVE : STOP;
		return icons[sector(course)];
	}

	public static int returnCourse(int course) {
		return COURSE[sector(course)];
	}
}
