/*
 * Shows the selected device live on a Baidu map. onResume starts a thread that posts to a Handler
 * every 10 seconds, and the Handler sends GetTracking; onPause interrupts that thread. Each reply
 * moves the camera to the position and repositions a car icon and a text popup, both added to the
 * MapView once in onCreate and kept hidden until the first fix. The popup text holds the device
 * name, fix type, time, speed and heading.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.CaseData;
import com.fw.gps.util.WebService;
import com.yw.gps.bbl.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实时跟踪 (Baidu map): while resumed, polls the selected device's position every 10 seconds and
 * shows it as a car marker with a popup above it.
 */
public class DeviceTracking extends Activity implements WebService.WebServiceListener {
	private MapView mMapView = null;
	private MapController mMapController = null;
	private View mPopupW;
	private ImageView mMark;
	private TextView pop_textView;
	private Thread getThread = null;

	/**
	 * Built on the main thread, so the request is started there and the reply can update views
	 * directly.
	 */
	private Handler gethandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				WebService ws = new WebService(DeviceTracking.this, 0, null, "GetTracking");
				HashMap<String, Object> property = new HashMap<String, Object>();
				property.put("DeviceID", AppData.GetInstance(DeviceTracking.this).getSelectedDevice());
				property.put("TimeZones", AppData.GetInstance(DeviceTracking.this).getTimeZone());
				// Asks the server for coordinates for the Baidu map so the point lines up with
				// this map's tiles.
				property.put("MapType", "Baidu");
				ws.addWebServiceListener(DeviceTracking.this);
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
		Application myAPP = (Application) this.getApplication();
		// The map manager must exist before setContentView inflates the MapView.
		if (myAPP.mBMapManager == null) {
			myAPP.mBMapManager = new BMapManager(this);
			myAPP.mBMapManager.init(new Application.MyGeneralListener());
		}
		setContentView(R.layout.devicetracking);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Inflated without a parent because it is added to the MapView below as a map-anchored
		// child.
		mPopupW = LayoutInflater.from(this).inflate(R.layout.pop_view, null);
		pop_textView = (TextView) mPopupW.findViewById(R.id.textcache);
		mMark = new ImageView(this);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mMapController = mMapView.getController();
		mMapController.setZoom(15);
		// Both children are added with no point and hidden; the first good reply gives them a
		// point and shows them.
		mMapView.addView(mMark, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		mMark.setVisibility(View.GONE);
		mMapView.addView(mPopupW, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		mPopupW.setVisibility(View.GONE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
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
		// The poll thread is stopped before the map is paused, so no new request starts during the
		// pause.
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the map view's resources; the shared BMapManager in Application is left as it
		// is.
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// On a non-zero state the marker and popup keep their last position and text.
			if (jsonObject.getInt("state") != 0) {
				Toast.makeText(this, R.string.getdataerror, 3000).show();
				return;
			}
			int course = jsonObject.getInt("course");
			// Baidu points are integer microdegrees: a latitude of 22.543210 becomes 22543210, and
			// the cast drops any digits beyond the sixth decimal place.
			GeoPoint p = new GeoPoint((int) (jsonObject.getDouble("lat") * 1E6), (int) (jsonObject.getDouble("lng") * 1E6));
			mMapController.animateTo(p);
			// isStop 1 maps to status 2, the stopped icon; any other value maps to 1, the moving
			// icon.
			Drawable image = getResources().getDrawable(CaseData.returnIconInt(course, jsonObject.getInt("isStop") == 1 ? 2 : 1));
			mMark.setImageDrawable(image);
			// The marker is moved down and the popup up by half the icon, so the popup sits above
			// the icon centred on the point.
			MapView.LayoutParams geoLm = (MapView.LayoutParams) mMark.getLayoutParams();
			geoLm.point = p;
			geoLm.y = image.getIntrinsicWidth() / 2;
			MapView.LayoutParams geoLp = (MapView.LayoutParams) mPopupW.getLayoutParams();
			geoLp.point = p;
			geoLp.y = -image.getIntrinsicWidth() / 2;
			pop_textView.setText(AppData.GetInstance(this).getSelectedDeviceName() + " "
					+ (jsonObject.getInt("isGPS") == 1 ? "北斗" : "LBS") + "\n" + jsonObject.getString("positionTime") + "\n"
					+ getResources().getString(R.string.speed) + ":" + jsonObject.getDouble("speed") + "km/h  "
					+ getResources().getString(R.string.course) + ":" + getResources().getString(CaseData.returnCourse(course)));
			mMark.setVisibility(View.VISIBLE);
			mPopupW.setVisibility(View.VISIBLE);
			// Setting the point and offset on the params does nothing visible until they are
			// applied back to the map view here.
			mMapView.updateViewLayout(mMark, geoLm);
			mMapView.updateViewLayout(mPopupW, geoLp);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
