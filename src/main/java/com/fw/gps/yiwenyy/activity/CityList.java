/*
 * Lists the cities of one province and records the user's pick. onCreate reads a province index
 * from the intent, getCityList maps it to that province's JSON string held in CityData, and
 * getCityModel turns its citys array into CityModel entries, which the adapter shows by name.
 * Tapping a row copies the city's name, code and engine and class requirements into CityData, then
 * finishes with RESULT_OK. A separate web-service path fetches every province string at once,
 * stores each under its key in CityData and calls setFirst(false) on success.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.CityModel;
import com.fw.gps.util.CityData;
import com.fw.gps.util.WebService;
import com.yw.gps.bbl.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择区界面
 */
public class CityList extends Activity implements WebService.WebServiceListener {
	
	private ListView lv_city;// 城市ListView
	private List<CityModel> mCityList;// 城市数组
	/**
	 * Once assigned, getCityModel skips parsing, so mCityList is filled at most once per activity
	 * instance.
	 */
	private JSONArray mCityArray;// json城市数据
	private MyListAdapter mAdapter;// 列表适配器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_list);

		// Must exist before getCityList, which appends to it, and before the adapter, whose count
		// reads it.
		mCityList = new ArrayList<CityModel>();
		// 获取地址数据
		getCityList();

		lv_city = (ListView) findViewById(R.id.lv_province);
		mAdapter = new MyListAdapter(this);
		// The list is already filled when the adapter is attached, so the first layout shows every
		// city without a change notification.
		lv_city.setAdapter(mAdapter);

		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes mCityList directly, because the adapter shows the list in
				// the same order.
				CityData.GetInstance(CityList.this).setSelectedCity(mCityList.get(position).getCity_name());
				CityData.GetInstance(CityList.this).setSelectedCityCode(mCityList.get(position).getCity_code());
				// A city that asks for no engine number stores a count of 0.
				if(mCityList.get(position).getEngine()	== 1) {
					CityData.GetInstance(CityList.this).setSelectedCityEngine(true);
					CityData.GetInstance(CityList.this).setSelectedCityEngineno(mCityList.get(position).getEngineno());
				}else {
					CityData.GetInstance(CityList.this).setSelectedCityEngine(false);
					CityData.GetInstance(CityList.this).setSelectedCityEngineno(0);
				}
				
				// The class flag follows the same rule as the engine flag.
				if(mCityList.get(position).getClas()	== 1) {
					CityData.GetInstance(CityList.this).setSelectedCityClass(true);
					CityData.GetInstance(CityList.this).setSelectedCityClassno(mCityList.get(position).getClassno());
				}else {
					CityData.GetInstance(CityList.this).setSelectedCityClass(false);
					CityData.GetInstance(CityList.this).setSelectedCityClassno(0);
				}
				
				// Callers see RESULT_OK only after the selection is written to CityData; the back
				// button finishes without setting a result.
				setResult(RESULT_OK);
				finish();
			}
		});
		
		this.findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	// --------------------------------------------------------------------------------------------------------
	// 加载城市数据
	private void getCityList() {
		// The PR extra is a province index held as a string. A missing or non-numeric value makes
		// valueOf throw NumberFormatException, which ends onCreate.
		int provinceIndex = Integer.valueOf(getIntent().getStringExtra("PR"));// 传递过来的省份
		
		// Each index from 0 to 24 picks one province's JSON string from CityData. Any other index
		// falls to default and leaves the list empty.
		switch (provinceIndex) {
		case 0:
			getCityModel(CityData.GetInstance(this).getBJ());
			break;
		case 1:
			getCityModel(CityData.GetInstance(this).getSH());
			break;
		case 2:
			getCityModel(CityData.GetInstance(this).getZJ());
			break;
		case 3:
			getCityModel(CityData.GetInstance(this).getFJ());
			break;
		case 4:
			getCityModel(CityData.GetInstance(this).getJL());
			break;
		case 5:
			getCityModel(CityData.GetInstance(this).getLN());
			break;
		case 6:
			getCityModel(CityData.GetInstance(this).getSD());
			break;
		case 7:
			getCityModel(CityData.GetInstance(this).getHN());
			break;
		case 8:
			getCityModel(CityData.GetInstance(this).getJS());
			break;
		case 9:
			getCityModel(CityData.GetInstance(this).getSX());
			break;
		case 10:
			getCityModel(CityData.GetInstance(this).getQH());
			break;
		case 11:
			getCityModel(CityData.GetInstance(this).getGD());
			break;
		case 12:
			getCityModel(CityData.GetInstance(this).getFB());
			break;
		case 13:
			getCityModel(CityData.GetInstance(this).getHLJ());
			break;
		case 14:
			getCityModel(CityData.GetInstance(this).getAH());
			break;
		case 15:
			getCityModel(CityData.GetInstance(this).getYN());
			break;
		case 16:
			getCityModel(CityData.GetInstance(this).getXS());
			break;
		case 17:
			getCityModel(CityData.GetInstance(this).getHAN());
			break;
		case 18:
			getCityModel(CityData.GetInstance(this).getGZ());
			break;
		case 19:
			getCityModel(CityData.GetInstance(this).getXJ());
			break;
		case 20:
			getCityModel(CityData.GetInstance(this).getGS());
			break;
		case 21:
			getCityModel(CityData.GetInstance(this).getNX());
			break;
		case 22:
			getCityModel(CityData.GetInstance(this).getXZ());
			break;
		case 23:
			getCityModel(CityData.GetInstance(this).getCQ());
			break;
		case 24:
			getCityModel(CityData.GetInstance(this).getGX());
			break;
		default:
			break;
		}
	}

	// 适配
	private class MyListAdapter extends BaseAdapter {

		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return mCityList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the CityModel, so code that needs the city
			// reads mCityList instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout _rl;
			// A recycled row is reused when one is given and a new row is inflated only otherwise.
			// The name is always reset, so a recycled row shows the right city.
			if (convertView == null) {
				_rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.city_item, parent, false);
			} else {
				_rl = (RelativeLayout) convertView;
			}
			TextView tv_name = (TextView) _rl.findViewById(R.id.tv_name);
			tv_name.setText(mCityList.get(position).getCity_name());
			return _rl;
		}
	}
	
	/**
	 * Parses one province's JSON and appends a CityModel to mCityList for each entry of its citys
	 * array.
	 */
	public void getCityModel(String provinceJson){
		if (mCityArray == null) {
			try {
				// mCityArray is assigned before the loop. If an item lacks a field, the
				// JSONException stops the loop, the cities already added stay listed, and later
				// calls still skip parsing.
				mCityArray = new JSONObject(provinceJson).getJSONArray("citys");
				for (int i = 0; i < mCityArray.length(); i++) {
					JSONObject item = mCityArray.getJSONObject(i);
					CityModel cityModel = new CityModel();
					cityModel.setCity_name(item.getString("city_name"));
					cityModel.setCity_code(item.getString("city_code"));
					cityModel.setAbbr(item.getString("abbr"));
					// onItemClick checks only the engine and class flags against 1. The numbers
					// read with them are stored for that check, and the other fields are kept on
					// the model.
					cityModel.setEngine(item.getInt("engine"));
					cityModel.setEngineno(item.getInt("engineno"));
					cityModel.setClassa(item.getInt("classa"));
					cityModel.setClas(item.getInt("class"));
					cityModel.setClassno(item.getInt("classno"));
					cityModel.setRegist(item.getInt("regist"));
					cityModel.setRegistno(item.getInt("registno"));
					mCityList.add(cityModel);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends request code 0 with an empty parameter map. The reply goes to onWebServiceReceive,
	 * which does not check the request code.
	 */
	private void GetWeizhangCitys() {
		WebService ws = new WebService(this, 0, getResources().getText(R.string.loging).toString(), "GetWeizhangCitys");
		HashMap<String, Object> property = new HashMap<String, Object>();
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}
	@Override
	public void onWebServiceReceive(String methodName, int requestCode, String json) {
		try {
            JSONObject jsonObject = new JSONObject(json);
            int code = jsonObject.getInt("resultcode");
            // Only resultcode 200 stores anything; any other code shows an error toast.
            if (code == 200) {
            	JSONObject jo = jsonObject.getJSONObject("result");
            	// Each province is stored as a raw JSON string, which getCityModel parses later
            	// when that province is chosen. If a key is missing, getString throws, the keys
            	// set before it stay stored, and setFirst(false) is skipped.
            	CityData.GetInstance(this).setAH(jo.getString("AH"));
            	CityData.GetInstance(this).setBJ(jo.getString("BJ"));
            	CityData.GetInstance(this).setCQ(jo.getString("CQ"));
            	CityData.GetInstance(this).setFB(jo.getString("FB"));
            	CityData.GetInstance(this).setFJ(jo.getString("FJ"));
            	CityData.GetInstance(this).setGD(jo.getString("GD"));
            	CityData.GetInstance(this).setGS(jo.getString("GS"));
            	CityData.GetInstance(this).setGX(jo.getString("GX"));
            	CityData.GetInstance(this).setGZ(jo.getString("GZ"));
            	CityData.GetInstance(this).setHAN(jo.getString("HAN"));
            	CityData.GetInstance(this).setHLJ(jo.getString("HLJ"));
            	CityData.GetInstance(this).setHN(jo.getString("HN"));
            	CityData.GetInstance(this).setJL(jo.getString("JL"));
            	CityData.GetInstance(this).setJS(jo.getString("JS"));
            	CityData.GetInstance(this).setLN(jo.getString("LN"));
            	CityData.GetInstance(this).setNX(jo.getString("NX"));
            	CityData.GetInstance(this).setQH(jo.getString("QH"));
            	CityData.GetInstance(this).setSD(jo.getString("SD"));
            	CityData.GetInstance(this).setSH(jo.getString("SH"));
            	CityData.GetInstance(this).setSX(jo.getString("SX"));
            	CityData.GetInstance(this).setXJ(jo.getString("XJ"));
            	CityData.GetInstance(this).setXS(jo.getString("XS"));
            	CityData.GetInstance(this).setXZ(jo.getString("XZ"));
            	CityData.GetInstance(this).setYN(jo.getString("YN"));
            	CityData.GetInstance(this).setZJ(jo.getString("ZJ"));
            	// Reached only after all 25 province keys have been stored.
            	CityData.GetInstance(this).setFirst(false);
            } else {
                Toast.makeText(this, R.string.getdataerror, 3000).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
}
