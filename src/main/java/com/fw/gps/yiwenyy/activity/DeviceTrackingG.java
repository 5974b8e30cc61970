/*
 * Shows the selected device live on a Google map fragment. onResume fetches the map once and
 * starts a thread that posts to a Handler every 10 seconds; the Handler sends GetTracking, and
 * onPause interrupts the thread. Each reply replaces the car marker, puts the details in its title
 * and shows that title through CustomInfoWindowAdapter as the info window.
 */
package com.fw.gps.yiwenyy.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.CaseData;
import com.fw.gps.util.WebService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.yw.gps.bbl.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时跟踪 (Google map): while resumed, polls the selected device's position every 10 seconds and
 * shows it as a car marker whose info window holds the details.
 */
public class DeviceTrackingG extends FragmentActivity implements WebService.WebServiceListener {
	private GoogleMap mMap;
	private Marker markerCar;
	/**
	 * Stays false after the first good reply for the life of the activity, so a pause and resume
	 * does not reset the zoom.
	 */
	private boolean isFirst = true;
	private Thread getThread = null;

	private Handler gethandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				WebService ws = new WebService(DeviceTrackingG.this, 0, null, "GetTracking");
				HashMap<String, Object> property = new HashMap<String, Object>();
				property.put("DeviceID", AppData.GetInstance(DeviceTrackingG.this).getSelectedDevice());
				property.put("TimeZones", AppData.GetInstance(DeviceTrackingG.this).getTimeZone());
				property.put("MapType", "Google");
				ws.addWebServiceListener(DeviceTrackingG.this);
				ws.SyncGet(property);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicetrackingg);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The map is looked up only once; later resumes reuse it and keep the adapter already set.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
			}
		}
		// Polls at once and then every 10 seconds; onPause interrupts the sleep, ending the loop.
		getThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						gethandler.sendEmptyMessage(0);
						Thread.sleep(10000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		getThread.start();
	}

	@Override
	protected void onPause() {
		if (getThread != null) {
			getThread.interrupt();
		}
		super.onPause();
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("state") != 0) {
				Toast.makeText(this, R.string.getdataerror, 3000).show();
				return;
			}
			int course = jsonObject.getInt("course");
			LatLng p = new LatLng(jsonObject.getDouble("lat"), jsonObject.getDouble("lng"));
			// This text becomes the marker's title, which CustomInfoWindowAdapter shows as the
			// popup.
			String cache = AppData.GetInstance(this).getSelectedDeviceName() + " "
					+ (jsonObject.getInt("isGPS") == 1 ? "北斗" : "LBS") + "\n" + jsonObject.getString("positionTime") + "\n"
					+ getResources().getString(R.string.speed) + ":" + jsonObject.getDouble("speed") + "Km/h  "
					+ getResources().getString(R.string.course) + ":" + getResources().getString(CaseData.returnCourse(course));
			// The old marker goes, so only the newest position is shown.
			if (markerCar != null) {
				markerCar.remove();
			}
			// Anchor 0.5, 0.5 centres the car icon on the point instead of the default
			// bottom-centre.
			markerCar = mMap.addMarker(new MarkerOptions().position(p).title(cache).anchor(0.5f, 0.5f)
					.icon(BitmapDescriptorFactory.fromResource(CaseData.returnIconInt(course, jsonObject.getInt("isStop") == 1 ? 2 : 1))));
			// Only the first position sets zoom 15; later ones keep the user's zoom.
			if (isFirst) {
				isFirst = false;
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(p, 15f));
			} else {
				mMap.moveCamera(CameraUpdateFactory.newLatLng(p));
			}
			// The info window closes when a marker is removed, so it is opened again on each new
			// marker.
			markerCar.showInfoWindow();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the marker's title in pop_view as the whole info window.
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {
		/**
		 * A single inflated view is reused for every marker and refilled on each call.
		 */
		private final View mWindow = getLayoutInflater().inflate(R.layout.pop_view, null);

		@Override
		public View getInfoWindow(Marker marker) {
			((TextView) mWindow.findViewById(R.id.textcache)).setText(marker.getTitle());
			// Returning a view here replaces the whole default window frame, so getInfoContents is
			// not used.
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			return null;
		}
	}
}
