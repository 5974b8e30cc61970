/*
 * Replays a device's recorded track on a Google map. onCreate wires the controls and requests the
 * history, and onWebServiceReceive parses the reply into list. drawLine then draws the route and
 * fills totalDistance with running distances, and the play bar is ranged over the point indices.
 * Every change of the play bar calls moveToPoint, which redraws the car marker and its info text
 * for that index. While the activity is resumed, a background thread posts ticks to mhandler at a
 * rate set by the speed bar, and each tick advances the play bar by one step while playback is
 * checked.
 */
package com.fw.gps.yiwenyy.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fw.gps.model.Location;
import com.fw.gps.util.AppData;
import com.fw.gps.util.CaseData;
import com.fw.gps.util.WebService;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.yw.gps.bbl.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the history reply through WebServiceListener and camera moves through
 * OnCameraChangeListener; the camera callback keeps the info window open.
 */
public class DeviceHistoryViewG extends FragmentActivity implements WebService.WebServiceListener,
		GoogleMap.OnCameraChangeListener {

	private GoogleMap mMap;
	/**
	 * Stays true until the first marker is placed, so the camera zooms to level 15 only once and
	 * later steps keep the user's zoom.
	 */
	private boolean isFirst = true;
	private Button button_back;
	private CheckBox checkBox_play;
	private EditText et_oil_wear;
	private Polyline thePolyline;
	private SeekBar seekBar_play;
	private SeekBar seekBar_speed;
	/**
	 * Points in the order the server returned them; an index here is the same index used by the
	 * play bar progress and by totalDistance.
	 */
	private List<Location> list;
	/**
	 * Marker for the point now shown; moveToPoint hides the previous one and adds a new one on
	 * each step.
	 */
	private Marker markerCar;
	/**
	 * Created in onResume and interrupted in onPause, so a new thread exists for each resumed
	 * period.
	 */
	private Thread playThread = null;
	private String start;
	private String end;
	private View markerView;
	/**
	 * Running distance in metres from the first point up to each index, filled by drawLine.
	 */
	private double[] totalDistance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Passed to the server as StartTime and EndTime without parsing.
		start = this.getIntent().getStringExtra("start");
		end = this.getIntent().getStringExtra("end");

		list = new LinkedList<Location>();

		setContentView(R.layout.devicehistoryviewg);

		button_back = (Button) findViewById(R.id.mylocation_button_back);
		button_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		checkBox_play = (CheckBox) findViewById(R.id.checkBox_play);
		checkBox_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Starting playback at the last point rewinds to the first, since a tick at the
				// end would otherwise just uncheck the box.
				if (checkBox_play.isChecked()) {
					if (seekBar_play.getProgress() >= seekBar_play.getMax()) {
						seekBar_play.setProgress(0);
					}
					// The bar is locked during playback so a drag cannot fight the ticks; the
					// ticks still set progress from code.
					seekBar_play.setEnabled(false);
				} else {
					seekBar_play.setEnabled(true);
				}
			}
		});

		et_oil_wear = (EditText) findViewById(R.id.et_oil_wear);

		seekBar_play = (SeekBar) findViewById(R.id.seekBar_play);
		seekBar_speed = (SeekBar) findViewById(R.id.seekBar_Speed);

		seekBar_play.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Fires for user drags and for setProgress calls from the play ticks, so both
				// routes redraw the marker.
				moveToPoint(progress);
			}
		});

		CheckBox checkBox_maptype = (CheckBox) findViewById(R.id.checkBox_maptype);
		checkBox_maptype
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						CheckBox cb = (CheckBox) findViewById(R.id.checkBox_maptype);
						if (cb.isChecked()) {
							mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						} else {
							mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						}
					}
				});

		GetData();
	}

	private void setUpMapIfNeeded() {
		if (mMap == null) {
			// If getMap returns null, setUpMap is skipped and mMap stays null, so the next
			// onResume tries again.
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		// Every info window is drawn by CustomInfoWindowAdapter, which shows the marker title text
		// built in moveToPoint.
		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		// Registers onCameraChange, which reopens the car marker's info window after each camera
		// move.
		mMap.setOnCameraChangeListener(this);
	}

	private void GetData() {
		list.clear();
		WebService ws = new WebService(this, 0, true, "GetDevicesHistory");
		HashMap<String, Object> property = new HashMap<String, Object>();

		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());

		property.put("StartTime", start);
		property.put("EndTime", end);
		property.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		property.put("ShowLBS", 1);

		property.put("MapType", "Google");
		property.put("SelectCount", 10000);
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	@Override
	protected void onPause() {
		// Unchecking stops the handler from advancing, and the interrupt makes the sleep in the
		// play thread throw, which ends its loop.
		checkBox_play.setChecked(false);
		if (playThread != null) {
			playThread.interrupt();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		playThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						mhandler.sendEmptyMessage(0);
						// The delay is 2^((100 - speed) / 100 * 5) * 20 ms: progress 100 gives 20
						// ms, progress 50 about 113 ms, progress 0 gives 640 ms.
						Thread.sleep((long) (Math.pow(2, (100.0 - seekBar_speed
								.getProgress()) / 100.0 * 5.0) * 20.0));
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
		});
		playThread.start();
		setUpMapIfNeeded();
		super.onResume();
	}

	/**
	 * Created when the activity object is built, so handleMessage runs on that thread and may
	 * change the views that the play thread cannot touch.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				if (checkBox_play.isChecked()) {
					// Advances one point per tick; at the last index playback is unchecked, which
					// unlocks the play bar again.
					if (seekBar_play.getProgress() < seekBar_play.getMax()) {
						seekBar_play.setProgress(seekBar_play.getProgress() + 1);
					} else {
						checkBox_play.setChecked(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Cleared again here so a repeated reply replaces the points instead of appending to
			// them.
			list.clear();
			int state = jsonObject.getInt("state");
			// Any state other than 0 leaves list empty, which leads to the no_result message
			// below.
			if (state == 0) {
				JSONArray ja = jsonObject.getJSONArray("devices");
				int count = ja.length();
				for (int i = 0; i < count; i++) {
					JSONObject item = ja.getJSONObject(i);
					Location l = new Location();
					l.deviceid = AppData.GetInstance(this).getSelectedDevice();
					l.name = AppData.GetInstance(this).getSelectedDeviceName();
					l.time = item.getString("pt");
					l.lng = Double.parseDouble(item.getString("lng"));
					l.lat = Double.parseDouble(item.getString("lat"));
					l.course = item.getString("c");
					l.speed = Double.parseDouble(item.getString("s"));
					l.isStop = (item.getInt("stop") == 1);
					l.isGPS = (item.getInt("g") == 1);
					l.StopTime = item.getString("stm");
					// Status 2 marks a stopped point and 1 a moving one; moveToPoint passes it
					// with the course to CaseData.returnIconInt to pick the icon.
					if (l.isStop) {
						l.intStatus = 2;
					} else {
						l.intStatus = 1;
					}
					list.add(l);
				}
			}

			// An empty history closes the screen after the toast, because nothing could be played.
			if (list.size() == 0) {
				Toast.makeText(DeviceHistoryViewG.this, R.string.no_result, Toast.LENGTH_LONG)
						.show();
				finish();
			} else {
				// drawLine must run before the bar range is set, because moveToPoint reads
				// totalDistance by the same index.
				drawLine();
				seekBar_play.setProgress(0);
				seekBar_play.setMax(list.size() - 1);
			}
		} catch (JSONException e) {
			// Malformed JSON or a missing key shows a data error and closes the screen, leaving
			// any points parsed so far unused.
			e.printStackTrace();
			Toast.makeText(DeviceHistoryViewG.this, R.string.getdataerror, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	private void moveToPoint(int i) {

		// The guard matters because the bar can report progress before any points have arrived.
		if (list.size() > 0) {
			LatLng p = new LatLng(list.get(i).lat, list.get(i).lng);

			// The course string is parsed as an integer, so a non-numeric course throws here.
			Drawable d = getResources().getDrawable(
					CaseData.returnIconInt(
							Integer.parseInt(list.get(i).course),
							list.get(i).intStatus));

			// A fresh view is inflated for each step because it is turned into the marker bitmap
			// below.
			markerView = getLayoutInflater().inflate(R.layout.map_item, null);
			TextView tvTitle = ((TextView) markerView
					.findViewById(R.id.textView_map_item));
			ImageView ivPhoto = ((ImageView) markerView
					.findViewById(R.id.imageView_map_item));
			ivPhoto.setImageDrawable(d);
			tvTitle.setText(list.get(i).name);
			markerView.setTag(i);

			// This text becomes the marker title, which CustomInfoWindowAdapter shows as the info
			// window body.
			String cache = list.get(i).name + " "
					+ (list.get(i).isGPS ? "\u5317\u6597" : "LBS") + "\n"
					+ list.get(i).time + "\n"
					+ this.getResources().getString(R.string.speed) + ":"
					+ list.get(i).speed + "Km/h  "
					+ this.getResources().getString(R.string.course) + ":"
					+ this.getResources().getString(CaseData.returnCourse(Integer.parseInt(list.get(i).course)));
			if (list.get(i).isStop) {
				// StopTime is read as a count of minutes; for 1500, day = 1500/60/24 = 1, hour =
				// (1500 - 1440)/60 = 1, minute = 1500 - 1440 - 60 = 0.
				int day = Integer.parseInt(list.get(i).StopTime) / 60 / 24;
				int hour = (Integer.parseInt(list.get(i).StopTime)
						- (day * 24 * 60))
						/ 60;
				int minute = Integer.parseInt(list.get(i).StopTime)
						- (day * 24 * 60) - (hour * 60);

				cache += "\n" + this.getResources().getString(R.string.parkingTime) + ":"
						+ (day > 0 ? day + this.getResources().getString(R.string.day) : "")
						+ (hour > 0 || day > 0 ? hour + this.getResources().getString(R.string.hour) : "")
						+ minute + this.getResources().getString(R.string.minute);
			}

			// An empty fuel field counts as 0, so the fuel line then shows 0.000 L.
			String AvgOilText = et_oil_wear.getText().toString();
			double AvgOil = 0;
			if (TextUtils.isEmpty(AvgOilText)) {
				AvgOil = 0;
			} else {
				AvgOil = Double.valueOf(AvgOilText);
			}
			// Distances are in metres: at 25000 m with 8 entered, mileage shows 25.000 km and fuel
			// 25000 / 100000 * 8 = 2.000 L, so the field is read as litres per 100 km.
			DecimalFormat df = new DecimalFormat("0.000");
			cache += "\n" + this.getResources().getString(R.string.mileage)+":"
					+ df.format(totalDistance[i] / 1000)
					+ "km";

			cache += "\n" + this.getResources().getString(R.string.total_oil_wear)+":"
					+ df.format((totalDistance[i]) / 100000
							* AvgOil) + "L";

			Bitmap bitmap = convertViewToBitmap(markerView);

			// The old marker is only hidden, so each step adds another marker to the map.
			if (markerCar != null)
				markerCar.setVisible(false);
			// The horizontal anchor is half the icon width as a share of the bitmap width; a 40 px
			// icon in a 200 px bitmap gives 0.1.
			markerCar = mMap
					.addMarker(new MarkerOptions()
							.position(p)
							.title(cache)
							.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
							.anchor((float) (d.getIntrinsicWidth() / 2.0
									/ bitmap.getWidth()), 0.5f)
							.infoWindowAnchor(
									(float) (d.getIntrinsicWidth() / 2.0 / bitmap
											.getWidth()), 0f));

			if (isFirst) {
				isFirst = false;
				mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(p, 15f));
			} else {
				mMap.moveCamera(CameraUpdateFactory.newLatLng(p));
			}

			// Reopened on each step because the new marker starts with its window closed.
			markerCar.showInfoWindow();

		}
	}

	public void drawLine() {
		// Sized to list so each index moveToPoint receives has an entry.
		totalDistance = new double[list.size()];
		if (thePolyline != null) {
			thePolyline.setVisible(false);
		}

		int color = Color.rgb(0, 255, 51);
		PolylineOptions option = new PolylineOptions();

		double distance = 0;
		for (int i = 0; i < list.size(); i++) {
			if (i != 0) {
				// GeoPoint takes whole microdegrees, so 22.5 becomes 22500000 and digits past the
				// sixth decimal are cut off.
				distance += DistanceUtil.getDistance(
						new GeoPoint((int) (list.get(i).lat * 1000000),
								(int) (list.get(i).lng * 1000000)),
						new GeoPoint((int) (list.get(i - 1).lat * 1000000),
								(int) (list.get(i - 1).lng * 1000000)));
				totalDistance[i] = distance;
			} else {
				totalDistance[i] = 0;
			}

			option.add(new LatLng(list.get(i).lat, list.get(i).lng));
		}
		// The previous route line is only hidden above, and a new one is added for every call.
		thePolyline = mMap.addPolyline(option.color(color).width(5));
	}

	public static Bitmap convertViewToBitmap(View view) {
		// With UNSPECIFIED specs the view takes its natural size, which the layout call then
		// applies before drawing.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		// The bitmap comes from the drawing cache of this view, which moveToPoint inflates anew
		// each time.
		view.buildDrawingCache();
		return view.getDrawingCache();
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// Reopens the info window after a camera move so the details stay on screen during
		// playback.
		if (markerCar != null) {
			markerCar.showInfoWindow();
		}
	}

	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

		/**
		 * One view is reused for every info window and only its text is replaced.
		 */
		private final View mWindow = getLayoutInflater().inflate(
				R.layout.pop_view, null);

		@Override
		public View getInfoWindow(Marker marker) {
			// Returning a view here makes it the whole window, frame included.
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		private void render(Marker marker, View view) {

			TextView cacheUi = (TextView) view.findViewById(R.id.textcache);
			cacheUi.setText(marker.getTitle());
		}
	}
}
