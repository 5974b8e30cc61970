/*
 * Lists province names beside the short codes that IllegaQuery puts in front of the plate number.
 * On a tap it writes the chosen code into the CityData singleton and closes. IllegaQuery starts
 * this screen without asking for a result and picks the code up from CityData in its onResume.
 * Both lists are filled in onCreate before the adapter is attached, because the adapter reads them
 * directly for its count and its rows.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.CityData;
import com.fw.gps.util.WebService;
import com.yw.gps.bbl.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LicensePlate extends Activity implements WebService.WebServiceListener


{

	private ListView lv_province;
	private MyListAdapter mAdapter;
	private List<String> provinceNames ;
	private List<String> provinceCodes ;
	private TextView textView_Title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Uses the city list layout. The title is replaced below so the shared layout shows this
		// screen's own heading.
		setContentView(R.layout.city_list);
		
		textView_Title = (TextView) findViewById(R.id.textView_Title);
		textView_Title.setText(R.string.license_plate);
		
		// Names in display order. The row at each position shows this name next to the code at the
		// same index.
		provinceNames = new ArrayList<String>();
		provinceNames.add("北京"); 
		provinceNames.add("天津");
		provinceNames.add("上海");
		provinceNames.add("浙江");
		provinceNames.add("福建");
		provinceNames.add("吉林");
		provinceNames.add("辽宁");
		provinceNames.add("山东");
		provinceNames.add("河南");
		provinceNames.add("河北");
		provinceNames.add("江苏");
		provinceNames.add("陕西");
		provinceNames.add("青海");
		provinceNames.add("广东");
		provinceNames.add("湖北");
		provinceNames.add("黑龙江");
		provinceNames.add("安徽");
		provinceNames.add("云南");
		provinceNames.add("山西");
		provinceNames.add("海南");
		provinceNames.add("贵州");
		provinceNames.add("新疆");
		provinceNames.add("内蒙古");
		provinceNames.add("甘肃");
		provinceNames.add("宁夏");
		provinceNames.add("西藏");
		provinceNames.add("重庆");
		provinceNames.add("广西");
		provinceNames.add("江西");
		provinceNames.add("四川");
		provinceNames.add("台湾");
		
		// This list must stay index-aligned with provinceNames. The adapter shows both lists by the
		// same position, and a click stores the code at that position. Adding to one list and not
		// the other mislabels rows or throws IndexOutOfBoundsException.
		provinceCodes = new ArrayList<String>();
		provinceCodes.add("京"); 
		provinceCodes.add("津");
		provinceCodes.add("沪");
		provinceCodes.add("浙");
		provinceCodes.add("闽");
		provinceCodes.add("吉");
		provinceCodes.add("辽");
		provinceCodes.add("鲁");
		provinceCodes.add("豫");
		provinceCodes.add("冀");
		provinceCodes.add("苏");
		provinceCodes.add("陕");
		provinceCodes.add("青");
		provinceCodes.add("粤");
		provinceCodes.add("鄂");
		provinceCodes.add("黑");
		provinceCodes.add("皖");
		provinceCodes.add("云");
		provinceCodes.add("晋");
		provinceCodes.add("琼");
		provinceCodes.add("贵");
		provinceCodes.add("新");
		provinceCodes.add("蒙");
		provinceCodes.add("甘");
		provinceCodes.add("宁");
		provinceCodes.add("藏");
		provinceCodes.add("渝");
		provinceCodes.add("桂");
		provinceCodes.add("赣");
		provinceCodes.add("川");
		provinceCodes.add("台");

		lv_province = (ListView) findViewById(R.id.lv_province);
		
		mAdapter = new MyListAdapter(this);
		lv_province.setAdapter(mAdapter);
		
		lv_province.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Position comes from the adapter, whose count is the size of provinceNames. It is valid
				// here only while both lists have the same length.
				CityData.GetInstance(LicensePlate.this).setSelectedCityAbbr(provinceCodes.get(position));
				// Closing returns to IllegaQuery, whose onResume reads the new code from CityData.
				finish();
			}
		});
		
		
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}
	
	

	@Override
	public void onWebServiceReceive(String methodName, int id, String result) {
		// Only a resultcode other than 200 is acted on, with an error toast. A 200 reply does
		// nothing, and a parse failure is only logged.
		try {
			JSONObject jsonObject = new JSONObject(result);
			if(jsonObject.getInt("resultcode") != 200)
			{
				Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 returning RESULT_OK also closes this screen, without setting a result of
		// its own. Other codes and results are ignored.
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Reads the activity's two lists directly, so it shows whatever they hold when the list view
	 * asks for rows.
	 */
	private class MyListAdapter extends BaseAdapter {

		private Context mContext;

		public MyListAdapter(Context mContext) {
			super();
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return provinceNames.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself as an Integer, not the name, so callers must index the
			// lists by position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout _rl = null;
			// Reuses a recycled row when one is given. Both text fields are set on every call, so
			// a reused row never keeps an old province.
			if (convertView == null) {
				_rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.license_plate_item, parent, false);
			} else {
				_rl = (RelativeLayout) convertView;
			}
			TextView tv_name = (TextView) _rl.findViewById(R.id.tv_name);
			TextView tv_code = (TextView) _rl.findViewById(R.id.tv_code);
			
			tv_name.setText(provinceNames.get(position));
			tv_code.setText(provinceCodes.get(position));

			return _rl;
		}
		
		
	}



	
}
