/*
 * Shows and saves the selected device's circular geofence on a Baidu map through three chained
 * requests told apart by their id. id 0 loads the fence and draws it; the save button sends id 1
 * to get the device's current position; that reply sends id 2 to save a fence of the typed radius
 * around that position. A successful save reloads the fence with id 0 so the drawing matches what
 * was saved.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Symbol;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.yw.gps.bbl.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电子围栏: shows the device's fence (id 0 GetGeofence) and saves a new one around the device's
 * current position (id 1 GetTracking, then id 2 SaveGeofence).
 */
public class DeviceZone extends Activity implements WebService.WebServiceListener {
	private MapView mMapView;
	private GraphicsOverlay graphicsOverlay;
	private EditText editText_radius;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicezone);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMapView = (MapView) findViewById(R.id.bmapsView);
		// One overlay is added once; each fence load clears it and sets the new circle, so at most
		// one fence is drawn.
		graphicsOverlay = new GraphicsOverlay(mMapView);
		mMapView.getOverlays().add(graphicsOverlay);
		editText_radius = (EditText) findViewById(R.id.editText_radius);
		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only emptiness is checked here; the trimmed text is sent as the Radius without
				// being parsed.
				if (editText_radius.getText().toString().trim().length() == 0) {
					Toast.makeText(DeviceZone.this, R.string.zone_radius_empty, 3000).show();
					return;
				}
				// id 1 routes the reply to the save branch of onWebServiceReceive rather than the
				// display branch.
				WebService ws = new WebService(DeviceZone.this, 1, true, "GetTracking");
				HashMap<String, Object> property = new HashMap<String, Object>();
				property.put("DeviceID", AppData.GetInstance(DeviceZone.this).getSelectedDevice());
				property.put("TimeZones", AppData.GetInstance(DeviceZone.this).getTimeZone());
				property.put("MapType", "Baidu");
				ws.addWebServiceListener(DeviceZone.this);
				ws.SyncGet(property);
			}
		});
		GetZone();
	}

	private void GetZone() {
		WebService ws = new WebService(this, 0, true, "GetGeofence");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int state = jsonObject.getInt("state");
			if (id == 0) {
				if (state == 0) {
					double lat = jsonObject.getDouble("lat"), lng = jsonObject.getDouble("lng");
					// The radius is truncated to whole units, so 150.7 is drawn and shown as 150.
					int radius = (int) jsonObject.getDouble("radius");
					((TextView) findViewById(R.id.textView_zone)).setText(getString(R.string.zone_info, lat, lng, radius));
					// 在地图上画出围栏圆
					GeoPoint p = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
					Geometry circle = new Geometry();
					circle.setCircle(p, radius);
					Symbol symbol = new Symbol();
					// Color is an inner class of Symbol, so it must be created from a Symbol
					// instance.
					Symbol.Color color = symbol.new Color();
					color.blue = 0xff;
					// Blue at alpha 0x55 gives a see-through fill, so the map stays visible inside
					// the circle.
					color.alpha = 0x55;
					symbol.setSurface(color, 1, 3);
					// Clears the previous circle so a reloaded fence does not pile up on the old
					// one.
					graphicsOverlay.removeAll();
					graphicsOverlay.setData(new Graphic(circle, symbol));
					mMapView.getController().setZoom(15);
					mMapView.getController().setCenter(p);
				} else if (state == 2001) {
					((TextView) findViewById(R.id.textView_zone)).setText(R.string.zone_none);
				} else {
					Toast.makeText(this, R.string.getdataerror, 3000).show();
				}
			} else if (id == 1) {
				if (state == 0) {
					// 以设备当前位置为圆心保存围栏
					WebService ws = new WebService(this, 2, true, "SaveGeofence");
					HashMap<String, Object> property = new HashMap<String, Object>();
					property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
					// Latitude and longitude are passed on as the strings from the tracking reply,
					// so no float rounding happens here.
					property.put("Lat", jsonObject.getString("lat"));
					property.put("Lng", jsonObject.getString("lng"));
					property.put("Radius", editText_radius.getText().toString().trim());
					ws.addWebServiceListener(this);
					ws.SyncGet(property);
				} else {
					Toast.makeText(this, R.string.getdataerror, 3000).show();
				}
			} else {
				if (state == 0) {
					Toast.makeText(this, R.string.saveSucess, 3000).show();
					// Reloads the fence so the text and circle show what was just saved.
					GetZone();
				} else {
					Toast.makeText(this, R.string.savefailed, 3000).show();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the map view's resources when the screen closes.
		mMapView.destroy();
		super.onDestroy();
	}
}
