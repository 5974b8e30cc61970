/*
 * Loads the signed-in user's details from the "GetUserInfo" service as soon as the screen is
 * created, sending the user id and time zone held in AppData. The reply arrives in
 * onWebServiceReceive, which writes six text fields into the layout or shows an error toast.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.yw.gps.bbl.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends Activity implements WebService.WebServiceListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.setContentView(R.layout.userinfo);

		findViewById(R.id.button_back).setOnClickListener(
                new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

        // The id 1 is handed back with the reply, and the loading text is passed to the service
        // while the call runs.
        WebService ws = new WebService(this, 1, (String) this.getResources().getText(R.string.loading), "GetUserInfo");
        HashMap<String, Object> property = new HashMap<String, Object>();
        // Both values come from the shared AppData instance, so they reflect whatever login state
        // it holds when the screen opens.
        property.put("UserID", AppData.GetInstance(UserInfo.this).getUserId());
        property.put("TimeZones", AppData.GetInstance(UserInfo.this).getTimeZone());
        ws.addWebServiceListener(this);
        // The listener is added before the request is sent so the reply is delivered here.
        ws.SyncGet(property);
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);

			// state=0为获取信息成功，返回用户信息
			int state = jsonObject.getInt("state");

			// Any nonzero state shows an error toast and leaves the fields as laid out. A missing
			// key throws JSONException, which leaves the fields set so far filled and the rest
			// unchanged, with the same toast.
			if (state == 0) {
				((TextView) findViewById(R.id.textView_customername))
						.setText(jsonObject.getString("name"));
				((TextView) findViewById(R.id.textView_username))
						.setText(jsonObject.getString("loginName"));
				((TextView) findViewById(R.id.textView_contact))
						.setText(jsonObject.getString("contact"));

				((TextView) findViewById(R.id.textView_contactphone))
						.setText(jsonObject.getString("phone"));

				((TextView) findViewById(R.id.textView_email)).setText(jsonObject
						.getString("email"));

				((TextView) findViewById(R.id.textView_address))
						.setText(jsonObject.getString("address"));

			} else {

				Toast.makeText(UserInfo.this, R.string.getdataerror,
                        3000).show();

			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that isn't valid JSON, or has no "state", ends here with a long toast.
			Toast.makeText(UserInfo.this, R.string.getdataerror, Toast.LENGTH_LONG).show();
		}

	}
}
