// Stand-in for the Baidu map SDK, written for this project, with only the members the app calls.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A map with no tiles: it paints a plain background and its GraphicsOverlay lines and circles, and
 * lays out its child views (markers, popups) by their GeoPoint under a Web-Mercator projection in
 * which the view's centre is the map centre and one degree of longitude is 256 * 2^zoom / 360 px.
 */
public class MapView extends ViewGroup {
	private static final int MIN_ZOOM = 3, MAX_ZOOM = 19;
	private final MapController controller = new MapController(this);
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private GeoPoint center = new GeoPoint(39915000, 116404000);
	private int zoom = 12;
	private boolean satellite, builtInZoomControls, scaleControl;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() { return controller; }

	/**
	 * Only stores the flag, which nothing here reads; the Baidu SDK's MapView shows its built-in
	 * zoom buttons when this is on.
	 */
	public void setBuiltInZoomControls(boolean on) { builtInZoomControls = on; }

	/**
	 * Likewise only stored: no scale bar is ever drawn, unlike the SDK, which shows one.
	 */
	public void showScaleControl(boolean show) { scaleControl = show; }

	public List<Overlay> getOverlays() { return overlays; }

	public void refresh() {
		requestLayout();
		invalidate();
	}

	public int getZoomLevel() { return zoom; }

	public int getMaxZoomLevel() { return MAX_ZOOM; }

	public int getMinZoomLevel() { return MIN_ZOOM; }

	/**
	 * Only switches the plain background colour painted in onDraw, while the SDK swaps the map to
	 * satellite imagery.
	 */
	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	public boolean isSatellite() { return satellite; }

	public GeoPoint getMapCenter() { return new GeoPoint(center.getLatitudeE6(), center.getLongitudeE6()); }

	/**
	 * onPause, onResume and destroy do nothing here, whereas the SDK's MapView pauses, resumes and
	 * releases its map rendering in them.
	 */
	public void onPause() {}

	public void onResume() {}

	public void destroy() {}

	public void onSaveInstanceState(Bundle out) {
		out.putInt("mapview.zoom", zoom);
		out.putInt("mapview.lat", center.getLatitudeE6());
		out.putInt("mapview.lng", center.getLongitudeE6());
		out.putBoolean("mapview.satellite", satellite);
	}

	public void onRestoreInstanceState(Bundle in) {
		if (in == null || !in.containsKey("mapview.zoom")) return;
		satellite = in.getBoolean("mapview.satellite");
		setView(new GeoPoint(in.getInt("mapview.lat"), in.getInt("mapview.lng")), in.getInt("mapview.zoom"));
	}

	/** Called by MapController: stores the view and re-lays out the children. */
	boolean setView(GeoPoint newCenter, int newZoom) {
		if (newCenter != null) center = new GeoPoint(newCenter.getLatitudeE6(), newCenter.getLongitudeE6());
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
		refresh();
		return true;
	}

	private double pixelsPerDegree() { return 256.0 * Math.pow(2, zoom) / 360.0; }

	private static double mercator(int latE6) {
		double lat = Math.toRadians(Math.max(-85, Math.min(85, latE6 / 1e6)));
		return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + lat / 2)));
	}

	float screenX(GeoPoint p) {
		return (float) (getWidth() / 2.0 + (p.getLongitudeE6() - center.getLongitudeE6()) / 1e6 * pixelsPerDegree());
	}

	float screenY(GeoPoint p) {
		return (float) (getHeight() / 2.0 - (mercator(p.getLatitudeE6()) - mercator(center.getLatitudeE6())) * pixelsPerDegree());
	}

	float metresToPixels(int metres, GeoPoint at) {
		return (float) (metres / (111319.49 * Math.cos(Math.toRadians(at.getLatitudeE6() / 1e6))) * pixelsPerDegree());
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			child.measure(lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
					: lp.width == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY) : unspecified,
					lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: lp.height == LayoutParams.MATCH_PARENT ? MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY) : unspecified);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int left, top;
			if (lp.point == null) { // a view fixed on the screen at x, y
				left = lp.x;
				top = lp.y;
			} else { // anchored to the point (offset by x, y) as alignment says
				int px = Math.round(screenX(lp.point)) + lp.x, py = Math.round(screenY(lp.point)) + lp.y;
				int hg = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK, vg = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
				left = hg == Gravity.CENTER_HORIZONTAL ? px - w / 2 : hg == Gravity.RIGHT ? px - w : px;
				top = vg == Gravity.BOTTOM ? py - h : vg == Gravity.CENTER_VERTICAL ? py - h / 2 : py;
			}
			child.layout(left, top, left + w, top + h);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(satellite ? 0xFF3B4A3A : 0xFFF2EFE9);
		for (Overlay o : overlays) {
			// Only GraphicsOverlay content is painted; any other overlay, such as a
			// MyLocationOverlay, draws nothing here, while the SDK draws it on the map.
			if (!(o instanceof GraphicsOverlay)) continue;
			for (Graphic g : ((GraphicsOverlay) o).getAllGraphics()) {
				Geometry geo = g.getGeometry();
				Symbol s = g.getSymbol();
				if (geo.points != null && geo.points.length > 0) {
					Path path = new Path();
					path.moveTo(screenX(geo.points[0]), screenY(geo.points[0]));
					for (int k = 1; k < geo.points.length; k++) path.lineTo(screenX(geo.points[k]), screenY(geo.points[k]));
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(s.lineColor != null ? s.lineColor.argb() : 0xFF0000FF);
					paint.setStrokeWidth(s.lineWidth);
					canvas.drawPath(path, paint);
				}
				if (geo.center != null) {
					float cx = screenX(geo.center), cy = screenY(geo.center), rad = metresToPixels(geo.radius, geo.center);
					Symbol.Color c = s.surfaceColor != null ? s.surfaceColor : s.lineColor;
					paint.setColor(c != null ? c.argb() : 0x550000FF);
					if (s.surfaceFill == 1) {
						paint.setStyle(Paint.Style.FILL);
						canvas.drawCircle(cx, cy, rad, paint);
					}
					paint.setStyle(Paint.Style.STROKE);
					paint.setStrokeWidth(Math.max(1, s.surfaceColor != null ? s.surfaceWidth : s.lineWidth));
					canvas.drawCircle(cx, cy, rad, paint);
				}
			}
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) { return p instanceof LayoutParams; }

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, 0, 0, Gravity.TOP | Gravity.LEFT);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, 0, 0, Gravity.TOP | Gravity.LEFT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		ViewGroup.LayoutParams p = new ViewGroup.LayoutParams(getContext(), attrs);
		return generateLayoutParams(p);
	}

	/** Where a child sits: at point (or at x, y on the screen when point is null), by alignment. */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL; // 81
		public GeoPoint point;
		public int x, y, alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			this(width, height, point, 0, 0, alignment);
		}

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}
	}
}
