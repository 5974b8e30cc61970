// Stand-in for the Google Maps Android API, written for this project, with only the members the app calls.
package com.google.android.gms.maps.model;

/**
 * Unlike the Google Maps MarkerOptions, which is Parcelable, this stub is not, so it cannot be
 * written into a Bundle or Intent.
 */
public final class MarkerOptions {
	private LatLng position;
	private String title;
	private BitmapDescriptor icon;
	private float anchorU = 0.5f, anchorV = 1f, infoU = 0.5f, infoV = 0f;
	private boolean visible = true;

	public MarkerOptions position(LatLng position) { this.position = position; return this; }

	public MarkerOptions title(String title) { this.title = title; return this; }

	public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }

	public MarkerOptions anchor(float u, float v) { anchorU = u; anchorV = v; return this; }

	public MarkerOptions infoWindowAnchor(float u, float v) { infoU = u; infoV = v; return this; }

	public MarkerOptions visible(boolean visible) { this.visible = visible; return this; }

	public LatLng getPosition() { return position; }

	public String getTitle() { return title; }

	public BitmapDescriptor getIcon() { return icon; }

	public float getAnchorU() { return anchorU; }

	public float getAnchorV() { return anchorV; }

	public float getInfoWindowAnchorU() { return infoU; }

	public float getInfoWindowAnchorV() { return infoV; }

	public boolean isVisible() { return visible; }
}
