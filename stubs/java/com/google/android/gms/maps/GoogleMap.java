// Stand-in for the Google Maps Android API, written for this project, with only the members the app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A map with no tiles. Its view paints a plain background, the polylines and the marker icons, and
 * holds the shown info window as a child, above its marker. The projection is Web Mercator: the
 * view's centre is the camera target and one degree of longitude is 256 * 2^zoom / 360 px.
 */
public class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	final Surface view;
	private final UiSettings uiSettings = new UiSettings();
	private final Map<Marker, MarkerOptions> markers = new LinkedHashMap<Marker, MarkerOptions>();
	private final Map<Polyline, PolylineOptions> polylines = new LinkedHashMap<Polyline, PolylineOptions>();
	private InfoWindowAdapter adapter;
	private OnCameraChangeListener cameraListener;
	private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f, 0f, 0f);
	private int mapType = MAP_TYPE_NORMAL;
	private Marker infoMarker;
	private View infoView;

	GoogleMap(Context context) {
		view = new Surface(context);
	}

	public void setMapType(int type) { mapType = type; view.invalidate(); }

	public int getMapType() { return mapType; }

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) { this.adapter = adapter; }

	public UiSettings getUiSettings() { return uiSettings; }

	public void setOnCameraChangeListener(OnCameraChangeListener listener) { cameraListener = listener; }

	public CameraPosition getCameraPosition() { return camera; }

	public void moveCamera(CameraUpdate update) {
		LatLng target = update.target != null ? update.target : camera.target;
		float zoom = Float.isNaN(update.zoom) ? camera.zoom : Math.max(2f, Math.min(21f, update.zoom));
		camera = new CameraPosition(target, zoom, camera.tilt, camera.bearing);
		refresh();
		if (cameraListener != null) cameraListener.onCameraChange(camera);
	}

	public Marker addMarker(MarkerOptions o) {
		final MarkerOptions state = new MarkerOptions().position(o.getPosition()).title(o.getTitle()).icon(o.getIcon())
				.anchor(o.getAnchorU(), o.getAnchorV()).infoWindowAnchor(o.getInfoWindowAnchorU(), o.getInfoWindowAnchorV())
				.visible(o.isVisible());
		Marker m = new Marker(state) {
			@Override
			protected void onChanged() { refresh(); }

			@Override
			protected void onRemove() { markers.remove(this); refresh(); }

			@Override
			protected void onInfoWindow(boolean show) {
				if (show && markers.containsKey(this)) openInfoWindow(this, state);
				else if (!show && infoMarker == this) setInfoWindow(null, null);
			}
		};
		markers.put(m, state);
		refresh();
		return m;
	}

	public Polyline addPolyline(PolylineOptions o) {
		PolylineOptions state = new PolylineOptions().color(o.getColor()).width(o.getWidth()).visible(o.isVisible());
		for (LatLng p : o.getPoints()) state.add(p);
		Polyline line = new Polyline(state) {
			@Override
			protected void onChanged() { refresh(); }
		};
		polylines.put(line, state);
		refresh();
		return line;
	}

	public void clear() {
		setInfoWindow(null, null);
		markers.clear();
		polylines.clear();
		refresh();
	}

	private void refresh() {
		view.requestLayout();
		view.invalidate();
	}

	private void openInfoWindow(Marker m, MarkerOptions state) {
		View v = null;
		if (adapter != null) {
			v = adapter.getInfoWindow(m);
			// The view from getInfoContents is used as the whole window here, where the Maps API
			// places it inside its default window frame.
			if (v == null) v = adapter.getInfoContents(m);
		}
		// The default window here is only the title on a white TextView; the Maps API draws a
		// framed bubble, with the snippet too when one is set.
		if (v == null && state.getTitle() != null) { // the default window: the title
			TextView t = new TextView(view.getContext());
			t.setBackgroundColor(0xFFFFFFFF);
			t.setText(state.getTitle());
			v = t;
		}
		setInfoWindow(v == null ? null : m, v);
	}

	private void setInfoWindow(Marker m, View v) {
		if (infoView != null && infoView != v) view.removeView(infoView);
		infoMarker = m;
		infoView = v;
		if (v != null && v.getParent() != view) {
			if (v.getParent() instanceof ViewGroup) ((ViewGroup) v.getParent()).removeView(v);
			// The adapter's view stays a live child of the map view here, while the Maps API
			// renders the info window as an image, so later changes to that view are not shown
			// there.
			view.addView(v, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		refresh();
	}

	/** The map's view. */
	final class Surface extends FrameLayout {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Surface(Context context) {
			super(context);
			setWillNotDraw(false);
		}

		private double pixelsPerDegree() { return 256.0 * Math.pow(2, camera.zoom) / 360.0; }

		private double mercator(double lat) {
			double r = Math.toRadians(Math.max(-85, Math.min(85, lat)));
			return Math.toDegrees(Math.log(Math.tan(Math.PI / 4 + r / 2)));
		}

		float x(LatLng p) { return (float) (getWidth() / 2.0 + (p.longitude - camera.target.longitude) * pixelsPerDegree()); }

		float y(LatLng p) {
			return (float) (getHeight() / 2.0 - (mercator(p.latitude) - mercator(camera.target.latitude)) * pixelsPerDegree());
		}

		private Bitmap icon(MarkerOptions o) { return o.getIcon() == null ? null : o.getIcon().getBitmap(getContext()); }

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			super.onLayout(changed, l, t, r, b);
			MarkerOptions o = infoMarker == null ? null : markers.get(infoMarker);
			if (infoView == null || o == null || o.getPosition() == null) return;
			Bitmap icon = icon(o);
			int iw = icon == null ? 0 : icon.getWidth(), ih = icon == null ? 0 : icon.getHeight();
			float ax = x(o.getPosition()) + (o.getInfoWindowAnchorU() - o.getAnchorU()) * iw;
			float ay = y(o.getPosition()) + (o.getInfoWindowAnchorV() - o.getAnchorV()) * ih;
			int w = infoView.getMeasuredWidth(), h = infoView.getMeasuredHeight();
			int left = Math.round(ax - w / 2f), top = Math.round(ay - h);
			infoView.layout(left, top, left + w, top + h);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// A plain colour stands in for map tiles; MAP_TYPE_SATELLITE only darkens it rather
			// than showing satellite imagery as the Maps API does.
			canvas.drawColor(mapType == MAP_TYPE_SATELLITE ? 0xFF3B4A3A : 0xFFE8E4D8);
			paint.setStyle(Paint.Style.STROKE);
			for (PolylineOptions o : polylines.values()) {
				List<LatLng> pts = o.getPoints();
				if (!o.isVisible() || pts.isEmpty()) continue;
				Path path = new Path();
				path.moveTo(x(pts.get(0)), y(pts.get(0)));
				for (LatLng p : pts) path.lineTo(x(p), y(p));
				paint.setColor(o.getColor());
				paint.setStrokeWidth(o.getWidth());
				canvas.drawPath(path, paint);
			}
			paint.setStyle(Paint.Style.FILL);
			for (MarkerOptions o : new ArrayList<MarkerOptions>(markers.values())) {
				if (!o.isVisible() || o.getPosition() == null) continue;
				Bitmap icon = icon(o);
				float px = x(o.getPosition()), py = y(o.getPosition());
				if (icon != null) {
					canvas.drawBitmap(icon, px - o.getAnchorU() * icon.getWidth(), py - o.getAnchorV() * icon.getHeight(), paint);
				} else if (o.getIcon() == null) { // the default marker: a red dot
					// The Maps API's default marker is a red pin icon, not a dot.
					paint.setColor(0xFFE53935);
					canvas.drawCircle(px, py, 8, paint);
				}
			}
		}
	}
}
