/*
 * Shows alarm and alert preferences as checkboxes, loaded from a dash-separated flag string kept
 * in AppData, and sends the edited set to the server through a WebService call named SetWarn.
 * onCreate fills the boxes and links the master alert box to its sound and vibration boxes. save
 * builds the same flag string from the boxes and starts the request. onWebServiceReceive writes
 * the string and the alert booleans back to AppData only after the server answers with state 0.
 * The field order must stay the same across onCreate's indexes, save and the success handler.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.yw.gps.bbl.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmSet extends Activity implements CompoundButton.OnCheckedChangeListener, WebService.WebServiceListener {

	/**
	 * Ten alarm-type boxes, each tied to one position, 3 to 12, in the stored flag string.
	 */
	CheckBox checkBox_alarmSOS;
	CheckBox checkBox_alarmOffline;
	CheckBox checkBox_alarmLowPower;
	CheckBox checkBox_alarmZoneIn;
	CheckBox checkBox_alarmZoneOut;
	CheckBox checkBox_alarmDisPower;
	CheckBox checkBox_alarmExpire;
	CheckBox checkBox_alarmVibration;
	CheckBox checkBox_alarmSpeeding;
	CheckBox checkBox_alarmDisplacement;

	/**
	 * The master alert box and the two boxes it enables or disables; their states are saved both
	 * as the first three flags and as separate AppData booleans.
	 */
	CheckBox checkBox_alarmAlert;
	CheckBox checkBox_alertSound;
	CheckBox checkBox_alertVibration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmset);

		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});

		checkBox_alarmVibration = (CheckBox) this.findViewById(R.id.checkBox_alarmVibration);
		checkBox_alarmOffline = (CheckBox) this.findViewById(R.id.checkBox_alarmOffline);
		checkBox_alarmSOS = (CheckBox) this.findViewById(R.id.checkBox_alarmSOS);
		checkBox_alarmLowPower = (CheckBox) this.findViewById(R.id.checkBox_alarmLowPower);
		checkBox_alarmDisPower = (CheckBox) this.findViewById(R.id.checkBox_alarmDisPower);
		checkBox_alarmZoneIn = (CheckBox) this.findViewById(R.id.checkBox_alarmZoneIn);
		checkBox_alarmZoneOut = (CheckBox) this.findViewById(R.id.checkBox_alarmZoneOut);
		checkBox_alarmExpire = (CheckBox) this.findViewById(R.id.checkBox_alarmExpire);
		checkBox_alarmSpeeding = (CheckBox) this.findViewById(R.id.checkBox_alarmSpeeding);
		checkBox_alarmDisplacement = (CheckBox) this.findViewById(R.id.checkBox_alarmDisplacement);

		// Expects at least 13 integer fields: a shorter string throws
		// ArrayIndexOutOfBoundsException and a non-numeric field throws NumberFormatException,
		// either of which aborts onCreate. Fields 0 to 2 hold the alert flags and are not read
		// here; the alert boxes below use the separate AppData booleans instead.
		String[] warnArray = AppData.GetInstance(this).getAlarmSet2().split("-");

		checkBox_alarmSOS.setChecked(Integer.parseInt(warnArray[3]) == 1);
		checkBox_alarmOffline.setChecked(Integer.parseInt(warnArray[4]) == 1);
		checkBox_alarmLowPower.setChecked(Integer.parseInt(warnArray[5]) == 1);
		checkBox_alarmZoneIn.setChecked(Integer.parseInt(warnArray[6]) == 1);
		checkBox_alarmZoneOut.setChecked(Integer.parseInt(warnArray[7]) == 1);
		checkBox_alarmDisPower.setChecked(Integer.parseInt(warnArray[8]) == 1);
		checkBox_alarmExpire.setChecked(Integer.parseInt(warnArray[9]) == 1);
		checkBox_alarmVibration.setChecked(Integer.parseInt(warnArray[10]) == 1);
		// Speeding reads index 12 and displacement reads index 11, which matches save, where
		// displacement is written before speeding.
		checkBox_alarmSpeeding.setChecked(Integer.parseInt(warnArray[12]) == 1);
		checkBox_alarmDisplacement.setChecked(Integer.parseInt(warnArray[11]) == 1);

		checkBox_alarmAlert = (CheckBox) this.findViewById(R.id.checkBox_alarmAlert);
		checkBox_alertSound = (CheckBox) this.findViewById(R.id.checkBox_alertSound);
		checkBox_alertVibration = (CheckBox) this.findViewById(R.id.checkBox_alertVibration);

		checkBox_alarmAlert.setChecked(AppData.GetInstance(this).getAlarmAlert());
		checkBox_alertSound.setChecked(AppData.GetInstance(this).getAlertSound());
		checkBox_alertVibration.setChecked(AppData.GetInstance(this).getAlertVibration());

		// When the master box starts unchecked, the sub-boxes are forced off and disabled whatever
		// their stored values, so a saved true for sound is shown as unchecked.
		if (!checkBox_alarmAlert.isChecked()) {
			checkBox_alertSound.setChecked(false);
			checkBox_alertVibration.setChecked(false);
			checkBox_alertSound.setEnabled(false);
			checkBox_alertVibration.setEnabled(false);
		}
		
		// Listeners are attached only after the initial states are set, so the setup above does
		// not fire onCheckedChanged.
		checkBox_alarmAlert.setOnCheckedChangeListener(this);
		checkBox_alertSound.setOnCheckedChangeListener(this);
		checkBox_alertVibration.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// All three boxes share this handler and the sender is ignored, so the sub-boxes are
		// always re-derived from the master box. Unchecking the master clears and disables both
		// sub-boxes. Re-checking it only enables them, and they stay unchecked until the user
		// ticks them.
		if (!checkBox_alarmAlert.isChecked()) {
			checkBox_alertSound.setChecked(false);
			checkBox_alertVibration.setChecked(false);
			checkBox_alertSound.setEnabled(false);
			checkBox_alertVibration.setEnabled(false);
		} else {
			checkBox_alertSound.setEnabled(true);
			checkBox_alertVibration.setEnabled(true);
		}
	}

	private void save() {
		// Request code 1 is passed, but the reply handler does not check it.
		WebService ws = new WebService(this, 1, (String) this.getResources().getText(R.string.loading), "SetWarn");
		HashMap<String, Object> property = new HashMap<String, Object>();
		// Login type 0 sends the user id; any other type sends the selected device.
		if (AppData.GetInstance(this).getLoginType() == 0) {
			property.put("ID", AppData.GetInstance(this).getUserId());
		} else {
			property.put("ID", AppData.GetInstance(this).getSelectedDevice());
		}
		property.put("TypeID", AppData.GetInstance(this).getLoginType());
		// Thirteen fields joined by dashes, in the order onCreate reads them. For example, alert
		// on, sound off, vibration on and only SOS checked gives 1-0-1-1-0-0-0-0-0-0-0-0-0.
		String warn = (checkBox_alarmAlert.isChecked() ? "1" : "0") + "-" + (checkBox_alertSound.isChecked() ? "1" : "0")
				+ "-" + (checkBox_alertVibration.isChecked() ? "1" : "0") + "-"
				+ (checkBox_alarmSOS.isChecked() ? "1" : "0") + "-" + (checkBox_alarmOffline.isChecked() ? "1" : "0")
				+ "-" + (checkBox_alarmLowPower.isChecked() ? "1" : "0") + "-"
				+ (checkBox_alarmZoneIn.isChecked() ? "1" : "0") + "-" + (checkBox_alarmZoneOut.isChecked() ? "1" : "0")
				+ "-" + (checkBox_alarmDisPower.isChecked() ? "1" : "0") + "-"
				+ (checkBox_alarmExpire.isChecked() ? "1" : "0") + "-"
				+ (checkBox_alarmVibration.isChecked() ? "1" : "0") + "-"
				+ (checkBox_alarmDisplacement.isChecked() ? "1" : "0") + "-"
				+ (checkBox_alarmSpeeding.isChecked() ? "1" : "0");

		property.put("WarnStr", warn);

		ws.addWebServiceListener(this);
		// The reply arrives in onWebServiceReceive through the listener registered just before,
		// and nothing is stored locally until then.
		ws.SyncGet(property);
	}

	@Override
	public void onWebServiceReceive(String methodName, int requestCode, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);
			int state = jsonObject.getInt("state");
			// State 0 counts as success. Any other state leaves AppData untouched and shows an
			// error toast, while malformed JSON is only logged, with no toast.
			if (state == 0) {
				// Rebuilt from the boxes as they are when the reply arrives, in the same 13-field
				// layout that save sent.
				AppData.GetInstance(this).setAlarmSet2((checkBox_alarmAlert.isChecked() ? "1" : "0") + "-" + (checkBox_alertSound.isChecked() ? "1" : "0")
						+ "-" + (checkBox_alertVibration.isChecked() ? "1" : "0") + "-"
						+ (checkBox_alarmSOS.isChecked() ? "1" : "0") + "-" + (checkBox_alarmOffline.isChecked() ? "1" : "0")
						+ "-" + (checkBox_alarmLowPower.isChecked() ? "1" : "0") + "-"
						+ (checkBox_alarmZoneIn.isChecked() ? "1" : "0") + "-" + (checkBox_alarmZoneOut.isChecked() ? "1" : "0")
						+ "-" + (checkBox_alarmDisPower.isChecked() ? "1" : "0") + "-"
						+ (checkBox_alarmExpire.isChecked() ? "1" : "0") + "-"
						+ (checkBox_alarmVibration.isChecked() ? "1" : "0") + "-"
						+ (checkBox_alarmDisplacement.isChecked() ? "1" : "0") + "-"
						+ (checkBox_alarmSpeeding.isChecked() ? "1" : "0"));
				// Four characters with inverted sense, '0' when checked and '1' when not, in the
				// order vibration, offline, displacement, speeding; with only offline checked this
				// gives 1011.
				AppData.GetInstance(this).setAlarmSet((checkBox_alarmVibration.isChecked() ? "0" : "1")
						+ (checkBox_alarmOffline.isChecked() ? "0" : "1") + (checkBox_alarmDisplacement.isChecked() ? "0" : "1") 
						+ (checkBox_alarmSpeeding.isChecked() ? "0" : "1"));

				AppData.GetInstance(this).setAlarmAlert(checkBox_alarmAlert.isChecked());
				AppData.GetInstance(this).setAlertSound(checkBox_alertSound.isChecked());
				AppData.GetInstance(this).setAlertVibration(checkBox_alertVibration.isChecked());
				Toast.makeText(this, R.string.saveSucess, 3000).show();
			} else {
				Toast.makeText(this, R.string.getdataerror, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
