/*
 * Builds a single-choice list of the device names held in the shared device list and checks the
 * row whose id matches the device AppData has selected. A tap copies that device's id, name and
 * command list into AppData. It then opens Home and closes this screen, so going back from Home
 * skips the picker.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.yw.gps.bbl.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account's devices, the selected one checked. Tapping a device selects it and opens Home.
 */
public class Main extends Activity {
	private ListView listView_device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final JSONArray devices = Application.GetDeviceListArray();
		List<String> names = new ArrayList<String>();
		// Stays -1 when no listed id matches the stored selection, so no row is checked; with
		// duplicate ids the last match wins.
		int selected = -1;
		for (int i = 0; i < devices.length(); i++) {
			JSONObject device = devices.optJSONObject(i);
			names.add(device.optString("name"));
			if (device.optInt("id") == AppData.GetInstance(this).getSelectedDevice()) {
				selected = i;
			}
		}
		listView_device = (ListView) findViewById(R.id.listView_device);
		listView_device.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView_device.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		if (selected >= 0) {
			listView_device.setItemChecked(selected, true);
		}
		listView_device.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// Positions line up with the array because the adapter was built from it in
					// the same order. A missing "id", "name" or "sendCommand" throws and is caught
					// below, and Home is not opened. Any setters that already ran keep their
					// values.
					JSONObject device = devices.getJSONObject(position);
					AppData.GetInstance(Main.this).setSelectedDevice(device.getInt("id"));
					AppData.GetInstance(Main.this).setSelectedDeviceName(device.getString("name"));
					AppData.GetInstance(Main.this).setCommand(device.getString("sendCommand"));
					Intent intent = new Intent();
					intent.setClass(Main.this, Home.class);
					startActivity(intent);
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
