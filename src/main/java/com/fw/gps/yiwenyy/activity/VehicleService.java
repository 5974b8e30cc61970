/*
 * Shows a grid of eight car-service entries. A tap either opens a fixed web address through
 * ACTION_VIEW or runs a place search near the device's last location. A Baidu LocationClient,
 * started in onResume and stopped in onPause, asks for a fix every 10 seconds, and the listener
 * saves each fix as an E6 GeoPoint. Searches are refused with a toast until that first fix
 * arrives. They open in the Baidu Map app when its data directory exists, and otherwise in
 * NavigationView with a web search address.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fw.gps.util.WebService;
import com.yw.gps.bbl.R;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class VehicleService extends Activity implements WebService.WebServiceListener, View.OnClickListener {

	private GridView gv;
	private GVAdapter mGVAdapter;
	/**
	 * icons and texts are parallel arrays, and getCount uses icons.length, so texts needs at least
	 * as many entries; grid positions 0–7 match the switch cases below.
	 */
	private Integer[] icons = { R.drawable.ic_maintenance,
			R.drawable.ic_decorative, R.drawable.ic_rescue,
			R.drawable.ic_join_repair, R.drawable.ic_used_car,
			R.drawable.ic_car_rental, R.drawable.ic_car_news,
			R.drawable.ic_insurance_cost };
	private Integer[] texts = { R.string.maintenance, R.string.decorative,
			R.string.rescue, R.string.join_repair, R.string.used_car,
			R.string.car_rental, R.string.car_news, R.string.insurance_cost };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.vehicle_service);
		
		findViewById(R.id.button_back).setOnClickListener(this);

		// 初始化控件
		gv = (GridView) findViewById(R.id.gv);
		// 创建GVAdapter对象
		mGVAdapter = new GVAdapter(this);
		gv.setAdapter(mGVAdapter);
		
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions with no case do nothing, so a new grid entry needs its own case here.
				switch (position) {
				case 0://维修厂
					navi("维修厂");
					break;
				case 1:
					openWebPage("http://www.zgxcw.com/");
					break;
				case 2://救援
					navi("4s");
					break;
				case 3:
					openWebPage("http://www.huogou360.com");
					break;
				case 4://二手车
					openWebPage("http://www.guazi.com");
					break;
				case 5://租车
					openWebPage("http://www.zuche.com");
					break;
				case 6://车讯
					openWebPage("http://www.autohome.com.cn");
					break;
				case 7://保险
					openWebPage("http://www.4008000000.com/zaixiangoumai/chexian/chexian.shtml");
					break;
				}
			}
		});

		// The application context is used so the client doesn't hold this activity; the listener
		// must be registered before start() in onResume.
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		locData = new LocationData();
		LocationClientOption option = new LocationClientOption();		
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// Requests a new fix every 10 000 ms while the client is running.
		option.setScanSpan(10 * 1000);
		mLocClient.setLocOption(option);
	}
	
	@Override
    public void onWebServiceReceive(String method, int id, String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            int code = jsonObject.getInt("resultcode");
            // Only a code other than 200 is reported; a 200 reply does nothing here.
            if (code != 200) {
                Toast.makeText(this, R.string.getdataerror, 3000).show();
            }
        } catch(JSONException e) {
            e.printStackTrace();
        }
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_back:
			finish();
			break;
		}
	}
	private void openWebPage(String url){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}
	private void navi(String search){
		try {
			// location_person is null until the first fix arrives, so taps made right after
			// opening only show this toast.
			if(location_person==null){
				Toast.makeText(this,"等待定位,请稍候再试", 3000).show();
			}else{	
				Intent intent = null;
				//优先使用百度地图APP
				if (isInstalled("com.baidu.BaiduMap")) {
					// E6 values divided by 1e6 give degrees back: 31230400 becomes 31.2304. The
					// search radius is 1500 and uses the same bd09ll coordinate type as the client
					// option.
					String url="intent://map/place/search?query="+search+"&location="+location_person.getLatitudeE6()/1e6+","+location_person.getLongitudeE6()/1e6+"&coord_type=bd09ll&radius=1500&referer=Fw|GPS#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";						
					// Intent.getIntent can throw URISyntaxException, and startActivity can throw
					// if nothing handles the intent; the catch below logs both cases.
					intent = Intent.getIntent(url);
				} else {//其次使用内置浏览器打开webapp
					String url="http://api.map.baidu.com/place/search?query="+search+"&location="+location_person.getLatitudeE6()/1e6+","+location_person.getLongitudeE6()/1e6+"&coord_type=bd09ll&radius=1500&output=html";	
					intent = new Intent();
					// NavigationView receives both the full search address and the raw search word
					// as extras.
					intent.putExtra("url", url);
					intent.putExtra("search", search);
					intent.setClass(this, NavigationView.class);
				}
				startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private boolean isInstalled(String packageName) {
		// The check only asks whether the package's data directory exists on disk.
		return new File("/data/data/" + packageName).exists();
	}

	private class GVAdapter extends BaseAdapter {
		private Context mContext;

		/**
		 * The stored context is not used by getView, which inflates from the application context.
		 */
		public GVAdapter(Context mContext) {
			this.mContext = mContext;
		}

		@Override
		public int getCount() {
			return icons.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder mViewHolder;
			// New cells store their views in a ViewHolder tag, so recycled cells skip findViewById
			// and only get a new icon and text.
			if (null == convertView) {
				mViewHolder = new ViewHolder();
				convertView = LayoutInflater
						.from(getApplicationContext())
						.inflate(R.layout.vehicle_service_item,
								null);

				mViewHolder.iv = (ImageView) convertView
						.findViewById(R.id.iv);
				mViewHolder.tv = (TextView) convertView
						.findViewById(R.id.tv);

				convertView.setTag(mViewHolder);
			} else {
				mViewHolder = (ViewHolder) convertView.getTag();
			}

			mViewHolder.iv.setImageResource(icons[position]);
			mViewHolder.tv.setText(texts[position]);
			return convertView;
		}
	}

	class ViewHolder {
		ImageView iv;
		TextView tv;
	}

	/**
	 * Written only by the location listener and read by navi; it stays null until the first
	 * non-null fix arrives.
	 */
	private GeoPoint location_person;
	LocationClient mLocClient;
	LocationData locData = null;
	public MyLocationListener myListener = new MyLocationListener();
	@Override
	protected void onPause() {
		if (mLocClient != null) {
			// Stopping here ends updates while the screen is hidden; onResume starts them again.
			mLocClient.stop();
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		if (mLocClient != null) {
			mLocClient.start();
		}
		super.onResume();
	}
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				locData.latitude = location.getLatitude();
				locData.longitude = location.getLongitude();
				locData.accuracy = location.getRadius();
				locData.direction = location.getDerect();	
				// Degrees are scaled by 1e6 and truncated to int: 31.23045678 becomes 31230456.
				location_person=new GeoPoint((int)(location.getLatitude()*1e6),(int)(location.getLongitude()*1e6));
			}
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		
		}
	}
}
