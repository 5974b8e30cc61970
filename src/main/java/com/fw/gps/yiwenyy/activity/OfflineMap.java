/*
 * Initialises the map SDK's offline manager with the controller of a MapView made just for this,
 * lists the cities it offers, and starts a download for the tapped row. Progress arrives through
 * onGetOfflineMapState and is stored per city id in mRatio. The adapter then redraws, so each row
 * shows its name followed by a percentage once any progress has been reported. The manager is
 * released in onDestroy.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MKOLSearchRecord;
import com.baidu.mapapi.map.MKOLUpdateElement;
import com.baidu.mapapi.map.MKOfflineMap;
import com.baidu.mapapi.map.MKOfflineMapListener;
import com.baidu.mapapi.map.MapView;
import com.yw.gps.bbl.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 离线地图: lists the cities the map SDK offers offline and downloads the one tapped, showing its
 * progress in its row.
 */
public class OfflineMap extends Activity implements MKOfflineMapListener {
	private MKOfflineMap mOffline;
	private ArrayList<MKOLSearchRecord> mCityList;
	private HashMap<Integer, Integer> mRatio = new HashMap<Integer, Integer>();// cityID -> 下载进度
	private MyListAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_list);
		((TextView) findViewById(R.id.textView_Title)).setText(R.string.offlinemap);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		mOffline = new MKOfflineMap();
		mOffline.init(new MapView(this).getController(), this);
		// Read once; both the adapter and the click handler index it by position, so it must not
		// change while the list is shown.
		mCityList = mOffline.getOfflineCityList();

		ListView lv = (ListView) findViewById(R.id.lv_province);
		mAdapter = new MyListAdapter();
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mOffline.start(mCityList.get(position).cityID);
			}
		});
	}

	@Override
	protected void onDestroy() {
		mOffline.destroy();
		super.onDestroy();
	}

	@Override
	public void onGetOfflineMapState(int type, int state) {
		// For a download update, state is the city's id.
		if (type == MKOfflineMap.TYPE_DOWNLOAD_UPDATE) {
			MKOLUpdateElement update = mOffline.getUpdateInfo(state);
			// A later update for the same city overwrites the earlier ratio.
			mRatio.put(state, update.ratio);
			mAdapter.notifyDataSetChanged();
		}
	}

	private class MyListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mCityList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the record; getView and the click handler
			// read mCityList directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(OfflineMap.this).inflate(R.layout.city_item, parent, false);
			}
			MKOLSearchRecord city = mCityList.get(position);
			// Null until the first progress update for this city, so the name shows alone; with a
			// ratio of 45 the row reads the name, a space and "45%".
			Integer ratio = mRatio.get(city.cityID);
			((TextView) convertView.findViewById(R.id.tv_name)).setText(city.cityName + (ratio == null ? "" : " " + ratio + "%"));
			return convertView;
		}
	}
}
