/*
 * Reads the command list from AppData, splits it on commas and shows it in a list. Tapping an item
 * asks for confirmation, and only on confirm sends SendCommand with the selected device id and the
 * item's text as CommandType. The reply's state then decides which toast appears.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.yw.gps.bbl.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the device's commands (the comma-separated "sendCommand" kept in AppData) and sends the
 * chosen one after a confirmation.
 */
public class Command extends Activity implements WebService.WebServiceListener {
	private String[] commands;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_list);
		((TextView) findViewById(R.id.textView_Title)).setText(R.string.Command);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// An empty stored string still splits into one empty item, so the list shows a single
		// blank row rather than nothing.
		commands = AppData.GetInstance(this).getCommand().split(",");
		ListView lv_command = (ListView) findViewById(R.id.lv_province);
		lv_command.setAdapter(new ArrayAdapter<String>(this, R.layout.city_item, R.id.tv_name, commands));
		lv_command.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Command.this);
				builder.setMessage(getString(R.string.command_sure, commands[position]));
				builder.setTitle(R.string.notice);
				builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						WebService ws = new WebService(Command.this, 0, true, "SendCommand");
						HashMap<String, Object> property = new HashMap<String, Object>();
						property.put("DeviceID", AppData.GetInstance(Command.this).getSelectedDevice());
						// The command goes out exactly as the list shows it, with no mapping to
						// another code.
						property.put("CommandType", commands[position]);
						ws.addWebServiceListener(Command.this);
						ws.SyncGet(property);
					}
				});
				builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			// Only state 0 counts as sent; any other state shows the failure toast, and a reply
			// that is not JSON only prints its stack trace.
			if (new JSONObject(result).getInt("state") == 0) {
				Toast.makeText(this, R.string.command_sent, 3000).show();
			} else {
				Toast.makeText(this, R.string.command_failed, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
