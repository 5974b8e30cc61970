/*
 * Keeps the phone's latest location fix from the map SDK's location client, which runs only while
 * the screen is in the foreground. A tap asks the web service for the selected device's tracking
 * data. When the reply arrives, a route is built with the phone fix as origin and the device
 * position as destination. The route goes either to the Baidu map app by intent or to
 * NavigationView as a web page. The tap is refused until a first fix has arrived, because the
 * reply handler reads location_person.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.yw.gps.bbl.R;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 导航: a driving route from the phone's fix to the device's newest position, in the Baidu map app
 * when it is installed, else as the Baidu route web page.
 */
public class Navigation extends Activity implements WebService.WebServiceListener {
	/**
	 * Last non-null fix, written by MyLocationListener; null until the first one arrives.
	 */
	private BDLocation location_person;
	LocationClient mLocClient;
	public MyLocationListener myListener = new MyLocationListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.navigation);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.button_navigation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without a fix of the phone there is no origin yet.
				if (location_person == null) {
					Toast.makeText(Navigation.this, R.string.wait_location, 3000).show();
					return;
				}
				WebService ws = new WebService(Navigation.this, 0, true, "GetTracking");
				HashMap<String, Object> property = new HashMap<String, Object>();
				property.put("DeviceID", AppData.GetInstance(Navigation.this).getSelectedDevice());
				property.put("TimeZones", AppData.GetInstance(Navigation.this).getTimeZone());
				property.put("MapType", "Baidu");
				ws.addWebServiceListener(Navigation.this);
				ws.SyncGet(property);
			}
		});

		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setIsNeedAddress(true);// 城市名用于路线页的region
		// A new fix is requested every 10 000 ms while the client is started.
		option.setScanSpan(10 * 1000);
		mLocClient.setLocOption(option);
	}

	@Override
	protected void onResume() {
		// Updates run only between onResume and onPause; the last fix stays stored while paused,
		// so it may be stale after a long pause.
		mLocClient.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		mLocClient.stop();
		super.onPause();
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			// Any non-zero state counts as failure and nothing is opened.
			if (jsonObject.getInt("state") != 0) {
				Toast.makeText(this, R.string.getdataerror, 3000).show();
				return;
			}
			// Both ends give latitude before longitude, and the stored device name labels the
			// destination, e.g.
			// origin=latlng:30.1,120.2|name:…&destination=latlng:30.3,120.1|name:…&mode=driving.
			String route = "origin=latlng:" + location_person.getLatitude() + "," + location_person.getLongitude() + "|name:"
					+ getResources().getString(R.string.my_location) + "&destination=latlng:" + jsonObject.getDouble("lat") + ","
					+ jsonObject.getDouble("lng") + "|name:" + AppData.GetInstance(this).getSelectedDeviceName() + "&mode=driving";
			Intent intent;
			//优先使用百度地图APP
			if (isInstalled("com.baidu.BaiduMap")) {
				intent = Intent.getIntent("intent://map/direction?" + route + "#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
			} else {//其次使用内置浏览器打开webapp
				intent = new Intent();
				// The city from the fix's address, requested through setIsNeedAddress, is added as
				// the region only when the fix carries one.
				intent.putExtra("url", "http://api.map.baidu.com/direction?" + route + (location_person.getCity() != null ? "&region=" + location_person.getCity() : "") + "&output=html");
				intent.putExtra("search", getResources().getString(R.string.Navigation));
				intent.setClass(this, NavigationView.class);
			}
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean isInstalled(String packageName) {
		// The app counts as installed when its data directory exists.
		return new File("/data/data/" + packageName).exists();
	}

	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				location_person = location;
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
