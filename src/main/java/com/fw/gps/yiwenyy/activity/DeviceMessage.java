/*
 * Sends one GetWarnList request for the selected device when the screen is created, and appends
 * each returned alarm to a simple list as two lines. A state other than 0 or an empty list is
 * reported with a toast, and there is no paging beyond the first request.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.yw.gps.bbl.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the device's alarms from "GetWarnList", newest first as the server sends them.
 */
public class DeviceMessage extends Activity implements WebService.WebServiceListener {
	private ArrayAdapter<String> mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_list);
		((TextView) findViewById(R.id.textView_Title)).setText(R.string.DeviceMessage);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The adapter starts empty and rows are only appended, so the list holds exactly one
		// reply's entries.
		mAdapter = new ArrayAdapter<String>(this, R.layout.city_item, R.id.tv_name);
		((ListView) findViewById(R.id.lv_province)).setAdapter(mAdapter);

		WebService ws = new WebService(this, 0, true, "GetWarnList");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		property.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		property.put("PageNo", 1);
		// Only page 1 with up to 100 entries is asked for, so older alarms beyond that are never
		// loaded here.
		property.put("PageCount", 100);
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("state") == 0) {
				JSONArray arr = jsonObject.getJSONArray("arr");
				for (int i = 0; i < arr.length(); i++) {
					// Each row is warnTime, a newline, then warnTxt; a missing key throws
					// JSONException and stops adding the remaining rows.
					mAdapter.add(arr.getJSONObject(i).getString("warnTime") + "\n" + arr.getJSONObject(i).getString("warnTxt"));
				}
				// State 0 with an empty array means no alarms, which gets its own toast instead of
				// the error toast.
				if (arr.length() == 0) {
					Toast.makeText(this, R.string.no_result, 3000).show();
				}
			} else {
				Toast.makeText(this, R.string.getdataerror, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
