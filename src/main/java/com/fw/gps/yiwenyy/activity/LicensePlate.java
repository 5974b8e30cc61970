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

/**
 * Lets the user pick a plate abbreviation, stores it in CityData and closes. IllegaQuery picks it
 * up in onResume.
 */
public class LicensePlate extends Activity implements WebService.WebServiceListener


{

	private ListView lv_province;
	private MyListAdapter mAdapter;
	private List<String> ProvinceList ;
	private List<String> ProvinceCodeList ;
	private TextView textView_Title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Reuses the city list layout and only replaces the title text.
		setContentView(R.layout.city_list);
		
		textView_Title = (TextView) findViewById(R.id.textView_Title);
		textView_Title.setText(R.string.license_plate);
		
		ProvinceList = new ArrayList<String>();
		ProvinceList.add("北京"); 
		ProvinceList.add("天津");
		ProvinceList.add("上海");
		ProvinceList.add("浙江");
		ProvinceList.add("福建");
		ProvinceList.add("吉林");
		ProvinceList.add("辽宁");
		ProvinceList.add("山东");
		ProvinceList.add("河南");
		ProvinceList.add("河北");
		ProvinceList.add("江苏");
		ProvinceList.add("陕西");
		ProvinceList.add("青海");
		ProvinceList.add("广东");
		ProvinceList.add("湖北");
		ProvinceList.add("黑龙江");
		ProvinceList.add("安徽");
		ProvinceList.add("云南");
		ProvinceList.add("山西");
		ProvinceList.add("海南");
		ProvinceList.add("贵州");
		ProvinceList.add("新疆");
		ProvinceList.add("内蒙古");
		ProvinceList.add("甘肃");
		ProvinceList.add("宁夏");
		ProvinceList.add("西藏");
		ProvinceList.add("重庆");
		ProvinceList.add("广西");
		ProvinceList.add("江西");
		ProvinceList.add("四川");
		ProvinceList.add("台湾");
		
		// This list must stay index-aligned with ProvinceList. The adapter shows both lists by the
		// same position, and a click stores the code at that position. Adding to one list and not
		// the other mislabels rows or throws IndexOutOfBoundsException.
		ProvinceCodeList = new ArrayList<String>();
		ProvinceCodeList.add("京"); 
		ProvinceCodeList.add("津");
		ProvinceCodeList.add("沪");
		ProvinceCodeList.add("浙");
		ProvinceCodeList.add("闽");
		ProvinceCodeList.add("吉");
		ProvinceCodeList.add("辽");
		ProvinceCodeList.add("鲁");
		ProvinceCodeList.add("豫");
		ProvinceCodeList.add("冀");
		ProvinceCodeList.add("苏");
		ProvinceCodeList.add("陕");
		ProvinceCodeList.add("青");
		ProvinceCodeList.add("粤");
		ProvinceCodeList.add("鄂");
		ProvinceCodeList.add("黑");
		ProvinceCodeList.add("皖");
		ProvinceCodeList.add("云");
		ProvinceCodeList.add("晋");
		ProvinceCodeList.add("琼");
		ProvinceCodeList.add("贵");
		ProvinceCodeList.add("新");
		ProvinceCodeList.add("蒙");
		ProvinceCodeList.add("甘");
		ProvinceCodeList.add("宁");
		ProvinceCodeList.add("藏");
		ProvinceCodeList.add("渝");
		ProvinceCodeList.add("桂");
		ProvinceCodeList.add("赣");
		ProvinceCodeList.add("川");
		ProvinceCodeList.add("台");

		lv_province = (ListView) findViewById(R.id.lv_province);
		
		mAdapter = new MyListAdapter(this);
		lv_province.setAdapter(mAdapter);
		
		lv_province.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Position comes from the adapter, whose count is ProvinceList's size. It is valid
				// here only while both lists have the same length.
				CityData.GetInstance(LicensePlate.this).setSelectedCityAbbr(ProvinceCodeList.get(position));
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
	public void onWebServiceReceive(String methodName, int flags, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			if(jsonObject.getInt("resultcode") == 200)
			{
				
			}
			else
			{
				// Any response code other than 200 shows the generic error toast.
				Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Request code 1 closes this screen only when the result is RESULT_OK.
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;

		default:
			break;
		}
	}

	private class MyListAdapter extends BaseAdapter {

		private Context mContext;

		public MyListAdapter(Context mContext) {
			super();
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return ProvinceList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the province name.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout _rl = null;
			// Recycled rows are cast straight to RelativeLayout. This works because
			// license_plate_item is the only layout this adapter inflates.
			if (convertView == null) {
				_rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.license_plate_item, parent, false);
			} else {
				_rl = (RelativeLayout) convertView;
			}
			TextView tv_name = (TextView) _rl.findViewById(R.id.tv_name);
			TextView tv_code = (TextView) _rl.findViewById(R.id.tv_code);
			
			tv_name.setText(ProvinceList.get(position));
			tv_code.setText(ProvinceCodeList.get(position));

			return _rl;
		}
		
		
	}



	
}
