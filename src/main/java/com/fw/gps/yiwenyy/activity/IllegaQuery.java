/*
 * Collects a plate number, engine number and frame number, checks them against minimum lengths
 * from the CityData singleton, and sends them with the selected city code to the web service
 * method GetWeizhangByCar. The city and the plate prefix are picked on two other screens that
 * write into CityData. onResume reads that shared state back each time this screen comes to the
 * front, so cityCode and cityAbbr are filled only after onResume has run. A reply with a non-empty
 * list opens IllegaList, and touching outside a focused text field hides the soft keyboard.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.CityData;
import com.fw.gps.util.WebService;
import com.yw.gps.bbl.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IllegaQuery extends Activity implements WebService.WebServiceListener {

	private EditText et_city;
	private EditText et_car_num;
	private EditText et_engine_num;
	private EditText et_frame_num;
	private TextView tv_abbr;

	/**
	 * Request code for the city picker. The chosen city is read back from CityData in onResume,
	 * not from the returned intent.
	 */
	private final int SELECT_CITY = 0;
	private String cityCode;
	private String cityAbbr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.illega_query);

		et_city = (EditText) findViewById(R.id.et_city);
		tv_abbr = (TextView) findViewById(R.id.tv_abbr);
		et_car_num = (EditText) findViewById(R.id.et_car_num);
		et_engine_num = (EditText) findViewById(R.id.et_engine_num);
		et_frame_num = (EditText) findViewById(R.id.et_frame_num);
		et_city.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivityForResult(new Intent(IllegaQuery.this,
						ProvinceList.class), SELECT_CITY);
			}
		});
		tv_abbr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Started without asking for a result. LicensePlate stores the chosen prefix in
				// CityData, and onResume shows it here.
				startActivity(new Intent(IllegaQuery.this, LicensePlate.class)); 

			}
		});

		findViewById(R.id.button_back).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});

		findViewById(R.id.button_login).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						GetWeizhangByCar();
					}
				});

	}

	private void GetWeizhangByCar() {

		// Each field is trimmed, so spaces alone count as empty and stray spaces don't count
		// toward the length checks.
		String Hphm = et_car_num.getText().toString().trim();
		String Engineno = et_engine_num.getText().toString().trim();
		String Classno = et_frame_num.getText().toString().trim();
		
		//判断简单输入是否合法
		if (TextUtils.isEmpty(Hphm)) {
			// Every check here returns without a message, so an invalid form just sends nothing.
			return;
		}
		
		//判断车架号位数是否正确
		if (Classno.length() < CityData.GetInstance(this)
				.getSelectedCityClassno()) {
			// Minimum lengths come from the selected city. A count of 0 lets any length through,
			// even an empty field, and this check runs whether or not the city marks the field as
			// needed.
			return;
		}
		
		//判断发动机号位数是否正确
		if (Engineno.length() < CityData.GetInstance(this)
				.getSelectedCityEngineno()) {
			return;
			
		}

		WebService ws = new WebService(this, 0, false, "GetWeizhangByCar");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("City", cityCode);
		// The province prefix is joined to the typed plate, e.g. prefix 京 and input A12345 send
		// 京A12345.
		property.put("Hphm", cityAbbr + Hphm);
		property.put("Engineno", Engineno);
		property.put("Classno", Classno);
		ws.addWebServiceListener(this);
		ws.SyncGet(property);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on first show and again on each return from the pickers, so the fields and hints
		// follow the current CityData selection.
		et_city.setText(CityData.GetInstance(this).getSelectedCity());
		cityCode = CityData.GetInstance(this).getSelectedCityCode();
		cityAbbr = CityData.GetInstance(this).getSelectedCityAbbr();
		tv_abbr.setText(cityAbbr);

		if (CityData.GetInstance(this).getSelectedCityEngine()) {
			// A count of 0 gets the hint asking for the full number. Otherwise #n in the hint text
			// is replaced by the count, e.g. a count of 6 puts 6 where #n was.
			if (CityData.GetInstance(this).getSelectedCityEngineno() == 0) {
				et_engine_num.setHint(R.string.all_engine);
			} else {
				et_engine_num
						.setHint(getResources()
								.getString(R.string.enter_engine)
								.replace(
										"#n",
										String.valueOf(CityData.GetInstance(
												this)
												.getSelectedCityEngineno())));
			}

		} else {
			et_engine_num.setHint(R.string.optional);
		}

		if (CityData.GetInstance(this).getSelectedCityClass()) {
			if (CityData.GetInstance(this).getSelectedCityClassno() == 0) {
				et_frame_num.setHint(R.string.all_engine);
			} else {
				et_frame_num
						.setHint(getResources()
								.getString(R.string.enter_frame)
								.replace(
										"#n",
										String.valueOf(CityData.GetInstance(
												this)
												.getSelectedCityClassno())));
			}
		} else {
			et_frame_num.setHint(R.string.optional);
		}

	}

	@Override
	public void onWebServiceReceive(String methodName, int id,
			String result) {
		try {
			// A resultcode of 200 with an empty result.lists only shows a toast. A non-empty list
			// hands the whole result object, as JSON text, to IllegaList. Any other code shows the
			// raw reply text, and bad JSON or a missing key shows the generic error.
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.getInt("resultcode") == 200) {

				JSONArray lists = jsonObject.getJSONObject("result")
						.getJSONArray("lists");

				if (lists.length() == 0) {
					Toast.makeText(this, R.string.no_violation, 3000).show();
				} else {
					Intent intent = new Intent(this, IllegaList.class);
					intent.putExtra("result", jsonObject.getString("result"));
					startActivity(intent);
				}
			} else {
				Toast.makeText(this, result, Toast.LENGTH_LONG).show();
			}

		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {

		boolean dispatchTouchEvent = false;

		// On ACTION_DOWN the keyboard is hidden first and the event then takes the normal
		// dispatch. Other actions go to the window and fall back to onTouchEvent, which matches
		// Activity's own dispatch for them.
		switch (motionEvent.getAction()) {
		case MotionEvent.ACTION_DOWN:
			View currentFocus = getCurrentFocus();
			if (isShouldHideInput(currentFocus, motionEvent)) {
				// isShouldHideInput returns true only for a non-null EditText, so currentFocus is
				// never null here.
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(currentFocus.getWindowToken(),
							0);
				}
			}
			dispatchTouchEvent = super.dispatchTouchEvent(motionEvent);
			break;

		default:
			if (getWindow().superDispatchTouchEvent(motionEvent)) {
				dispatchTouchEvent = true;
			} else {
				dispatchTouchEvent = onTouchEvent(motionEvent);
			}
			break;
		}
		return dispatchTouchEvent;
	}

	/**
	 * Returns true only when the focused view is an EditText and the touch lies outside its box in
	 * the window. Any other focus, or none, keeps the keyboard. Bounds are strict, so a touch
	 * exactly on an edge counts as outside. Example: a field at (20, 100) sized 300x50 keeps the
	 * keyboard only for 20 < x < 320 and 100 < y < 150.
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {

		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();

			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				return false;

			} else {
				return true;
			}
		}
		return false;
	}

}
