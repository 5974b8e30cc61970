/*
 * Keeps a static reference to the running application, caches the device list parsed from stored
 * JSON, and starts the map engine when the process is created. onCreate must run before
 * GetDeviceListArray or the listener callbacks use the static instance. It stores the instance,
 * registers the crash handler, then builds and initialises BMapManager. The nested listener
 * reports network and permission errors with a toast and clears m_bKeyRight on error 300.
 */
package com.fw.gps.util;

import android.content.Context;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Application extends android.app.Application {
	private static Application mInstance = null;
	private static JSONArray _deviceListArray;

	public boolean m_bKeyRight = true;
	public BMapManager mBMapManager = null;

	/**
	 * Parses the stored JSON object's "arr" array once and caches it; if parsing fails the cache
	 * stays null, so the next call tries again.
	 */
	public static JSONArray GetDeviceListArray() {
		if (_deviceListArray == null) {
			try {
				_deviceListArray = new JSONObject(AppData.GetInstance(mInstance).getDeviceListArray()).getJSONArray("arr");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return _deviceListArray;
	}

	/**
	 * Callers must pass the same data in both forms, because GetDeviceListArray rebuilds the array
	 * from the stored string whenever the cache is null.
	 */
	public void SetDeviceListArray(JSONArray deviceListArray,
			String deviceListJson) {
		_deviceListArray = deviceListArray;
		AppData.GetInstance(mInstance).setDeviceListArray(deviceListJson);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mInstance = this;
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(getApplicationContext());
		initEngineManager(this);
	}

	public void initEngineManager(Context context) {
		if (mBMapManager == null) {
			mBMapManager = new BMapManager(context);
		}

		if (!mBMapManager.init(new MyGeneralListener())) {
			Toast.makeText(
					Application.getInstance().getApplicationContext(),
					"BMapManager  初始化错误!", Toast.LENGTH_LONG)
					.show();
		}
	}

	public static Application getInstance() {
		return mInstance;
	}

	public static class MyGeneralListener implements MKGeneralListener {

		public void onGetNetworkState(int iError) {
			// 2: 网络连接错误, 3: 网络数据错误
			if (iError == 2) {
				Toast.makeText(
						Application.getInstance().getApplicationContext(),
						"您的网络出错啦！", Toast.LENGTH_LONG)
						.show();
			} else if (iError == 3) {
				Toast.makeText(
						Application.getInstance().getApplicationContext(),
						"输入正确的检索条件！", Toast.LENGTH_LONG)
						.show();
			}
		}

		public void onGetPermissionState(int iError) {
			if (iError == 300) {
				// 授权Key错误：
				Toast.makeText(
						Application.getInstance().getApplicationContext(),
						"可能因为某些原因导致地图key错误，请联系开发人员修正！",
						Toast.LENGTH_LONG).show();
				Application.getInstance().m_bKeyRight = false;
			}
		}
	}
}
