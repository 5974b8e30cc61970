/*
 * Fills two text fields with a default range from today at 00:00 to the current minute, then on
 * query opens one of two history map screens with both texts as the "start" and "end" extras. The
 * text is passed as typed; nothing here parses or checks it.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.fw.gps.util.AppData;
import com.yw.gps.bbl.R;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 历史轨迹查询: picks the time range (yyyy-MM-dd HH:mm, from today 00:00 to now) and opens the
 * track on the map of the current map type.
 */
public class DeviceHistory extends Activity {
	private EditText editText_start;
	private EditText editText_end;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicehistory);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		editText_start = (EditText) findViewById(R.id.editText_start);
		editText_end = (EditText) findViewById(R.id.editText_end);
		Date now = new Date();
		// At 14:35 the start field shows today's date with 00:00 and the end field shows today's
		// date with 14:35, both in the yyyy-MM-dd HH:mm shape.
		editText_start.setText(new SimpleDateFormat("yyyy-MM-dd").format(now) + " 00:00");
		editText_end.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now));

		findViewById(R.id.button_query).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// Map type 1 picks DeviceHistoryViewG; every other value, including the default 0,
				// picks DeviceHistoryView.
				if (AppData.GetInstance(DeviceHistory.this).getMapType() == 1) {
					intent.setClass(DeviceHistory.this, DeviceHistoryViewG.class);
				} else {
					intent.setClass(DeviceHistory.this, DeviceHistoryView.class);
				}
				intent.putExtra("start", editText_start.getText().toString());
				intent.putExtra("end", editText_end.getText().toString());
				startActivity(intent);
			}
		});
	}
}
