// Stand-in for the Google Maps Android API, written for this project, with only the members the app calls.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A fragment whose view (a FrameLayout) shows its GoogleMap. */
public class SupportMapFragment extends Fragment {
	private GoogleMap map;

	public SupportMapFragment() {}

	public static SupportMapFragment newInstance() { return new SupportMapFragment(); }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (map == null) map = new GoogleMap(inflater.getContext());
		View view = map.view;
		if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
		return view;
	}

	/** The map; null only while the fragment has no context. */
	public GoogleMap getMap() {
		if (map == null && getContext() != null) map = new GoogleMap(getContext());
		return map;
	}
}
