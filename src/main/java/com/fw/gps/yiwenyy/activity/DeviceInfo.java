/*
 * Shows the selected device's details and lets the user edit and save some of them. onCreate hides
 * the edit fields and requests the details with id 0. The save button first swaps the text views
 * for edit fields and switches to edit mode, and a second press sends the edited values with id 1.
 * onWebServiceReceive uses the id to tell the load reply from the save reply, and a save state of
 * 2005 copies the edits back and leaves edit mode.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.yw.gps.bbl.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo extends Activity implements WebService.WebServiceListener {

	/**
	 * False while values are shown read-only; true once the button has swapped in the edit fields,
	 * and reset after a save with state 2005.
	 */
	private boolean isEdit;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deviceinfo);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The first press only enters edit mode; the edit fields already hold the loaded
				// values.
				if(!isEdit){
					findViewById(R.id.textView_devicecarno).setVisibility(View.GONE);
					findViewById(R.id.textView_devicename).setVisibility(View.GONE);
					findViewById(R.id.textView_devicephone).setVisibility(View.GONE);
					findViewById(R.id.textView_devicecontact).setVisibility(View.GONE);
					findViewById(R.id.textView_devicecontactphone).setVisibility(View.GONE);
					
					findViewById(R.id.editText_devicecarno).setVisibility(View.VISIBLE);
					findViewById(R.id.editText_devicename).setVisibility(View.VISIBLE);
					findViewById(R.id.editText_devicephone).setVisibility(View.VISIBLE);
					findViewById(R.id.editText_devicecontact).setVisibility(View.VISIBLE);
					findViewById(R.id.editText_devicecontactphone).setVisibility(View.VISIBLE);
					
					isEdit=true;
					// The button shows the save image while editing and returns to the edit image
					// after a save with state 2005.
					findViewById(R.id.button_save).setBackgroundResource(R.drawable.save);
				}else{
					// Id 1 marks this as a save so onWebServiceReceive handles it apart from the
					// detail load.
					WebService ws = new WebService(DeviceInfo.this,1 , (String)DeviceInfo.this.getResources().getText(R.string.loading), "UpdateDevice");
					HashMap<String,Object> property=new HashMap<String,Object>();
					property.put("DeviceID", AppData.GetInstance(DeviceInfo.this).getSelectedDevice());
					property.put("DeviceName", ((EditText)findViewById(R.id.editText_devicename)).getText().toString().trim());
					property.put("CarNum", ((EditText)findViewById(R.id.editText_devicecarno)).getText().toString().trim());
					property.put("PhoneNumbe", ((EditText)findViewById(R.id.editText_devicephone)).getText().toString().trim());
					property.put("CarUserName", ((EditText)findViewById(R.id.editText_devicecontact)).getText().toString().trim());
					property.put("CellPhone", ((EditText)findViewById(R.id.editText_devicecontactphone)).getText().toString().trim());

					ws.addWebServiceListener(DeviceInfo.this);
					ws.SyncGet(property);
				}
			}
		});
		
		// The screen opens read-only; only the text views are visible until the first button
		// press.
		findViewById(R.id.editText_devicecarno).setVisibility(View.GONE);
		findViewById(R.id.editText_devicename).setVisibility(View.GONE);
		findViewById(R.id.editText_devicephone).setVisibility(View.GONE);
		findViewById(R.id.editText_devicecontact).setVisibility(View.GONE);
		findViewById(R.id.editText_devicecontactphone).setVisibility(View.GONE);
		
		// Id 0 marks the detail load in onWebServiceReceive.
		WebService ws = new WebService(this,0 , (String)this.getResources().getText(R.string.loading), "GetDeviceDetail");
		HashMap<String,Object> property=new HashMap<String,Object>();
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		property.put("TimeZones", AppData.GetInstance(this).getTimeZone());

		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}
	
	/**
	 * Handles both requests in one place, branching on the id given when each WebService was
	 * created.
	 */
	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int state = jsonObject.getInt("state");
			if (id == 0) {
				// The editable fields get the same values as the text views, so editing starts
				// from the current data.
				if (state == 0) {
					((TextView) findViewById(R.id.textView_devicename)).setText(jsonObject.getString("name"));
					((TextView) findViewById(R.id.textView_devicesn)).setText(jsonObject.getString("sn"));//设备号
					((TextView) findViewById(R.id.textView_deviceexpreid)).setText(jsonObject.getString("hireExpireTime"));
					((TextView) findViewById(R.id.textView_devicecarno)).setText(jsonObject.getString("carNum"));//车牌号
					((TextView) findViewById(R.id.textView_devicemodel)).setText(jsonObject.getString("type"));//设备类型
					((TextView) findViewById(R.id.textView_devicephone)).setText(jsonObject.getString("phone"));//手机号
					((TextView) findViewById(R.id.textView_devicecontact)).setText(jsonObject.getString("userName"));//设备联系人
					((TextView) findViewById(R.id.textView_devicecontactphone)).setText(jsonObject.getString("cellPhone"));
					
					((EditText) findViewById(R.id.editText_devicename)).setText(jsonObject.getString("name"));
					((EditText) findViewById(R.id.editText_devicecarno)).setText(jsonObject.getString("carNum"));
					((EditText) findViewById(R.id.editText_devicephone)).setText(jsonObject.getString("phone"));
					((EditText) findViewById(R.id.editText_devicecontact)).setText(jsonObject.getString("userName"));
					((EditText) findViewById(R.id.editText_devicecontactphone)).setText(jsonObject.getString("cellPhone"));
				}else{
					// A failed load leaves the views as the layout set them.
					Toast.makeText(DeviceInfo.this, R.string.getdataerror, 3000).show();
				}
			} else {
				// State 2003 means the car number is already used, 2005 is treated as success, and
				// any other state is a failed save; on 2003 and on failure the screen stays in
				// edit mode.
				if(state == 2003){
					Toast.makeText(DeviceInfo.this, R.string.carno_exists, 3000).show();
				}else if(state == 2005){
					((TextView)findViewById(R.id.textView_devicecarno)).setText(
							((EditText)findViewById(R.id.editText_devicecarno)).getText().toString().trim());
					((TextView)findViewById(R.id.textView_devicename)).setText(
							((EditText)findViewById(R.id.editText_devicename)).getText().toString().trim());
					((TextView)findViewById(R.id.textView_devicephone)).setText(
							((EditText)findViewById(R.id.editText_devicephone)).getText().toString().trim());
					((TextView)findViewById(R.id.textView_devicecontact)).setText(
							((EditText)findViewById(R.id.editText_devicecontact)).getText().toString().trim());
					((TextView)findViewById(R.id.textView_devicecontactphone)).setText(
							((EditText)findViewById(R.id.editText_devicecontactphone)).getText().toString().trim());
					
					// Read-only views come back with the saved values, and the edit fields are
					// hidden again.
					findViewById(R.id.textView_devicecarno).setVisibility(View.VISIBLE);
					findViewById(R.id.textView_devicename).setVisibility(View.VISIBLE);
					findViewById(R.id.textView_devicephone).setVisibility(View.VISIBLE);
					findViewById(R.id.textView_devicecontact).setVisibility(View.VISIBLE);
					findViewById(R.id.textView_devicecontactphone).setVisibility(View.VISIBLE);
					
					findViewById(R.id.editText_devicecarno).setVisibility(View.GONE);
					findViewById(R.id.editText_devicename).setVisibility(View.GONE);
					findViewById(R.id.editText_devicephone).setVisibility(View.GONE);
					findViewById(R.id.editText_devicecontact).setVisibility(View.GONE);
					findViewById(R.id.editText_devicecontactphone).setVisibility(View.GONE);
					
					Toast.makeText(DeviceInfo.this, R.string.saveSucess, 3000).show();
					findViewById(R.id.button_save).setBackgroundResource(R.drawable.edit);
					// Reset so the next button press enters edit mode instead of sending a save.
					isEdit=false;
				}else{
					Toast.makeText(DeviceInfo.this, R.string.savefailed, 3000).show();
				}
			}
		} catch (JSONException e) {
			// Bad JSON or a missing key is only logged, so the user sees no message.
			e.printStackTrace();
		}
	}

}
