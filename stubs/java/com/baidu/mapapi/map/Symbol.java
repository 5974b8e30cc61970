// Stand-in for the Baidu map SDK, written for this project, with only the members the app calls.
package com.baidu.mapapi.map;

/** The style of a graphic: line colour and width, surface colour, fill (1) and edge width. */
public class Symbol {
	Color lineColor, surfaceColor;
	int lineWidth = 1, surfaceFill, surfaceWidth;

	public class Color {
		public int red, green, blue, alpha;

		int argb() {
			return (alpha & 0xff) << 24 | (red & 0xff) << 16 | (green & 0xff) << 8 | (blue & 0xff);
		}
	}

	public void setLineSymbol(Color color, int width) {
		lineColor = color;
		lineWidth = width;
	}

	public void setSurface(Color color, int fill, int width) {
		surfaceColor = color;
		surfaceFill = fill;
		surfaceWidth = width;
	}
}
