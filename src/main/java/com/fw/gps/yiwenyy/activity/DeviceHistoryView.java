/*
 * Shows a selected device's recorded track on a Baidu map and replays it point by point. onCreate
 * wires the controls and calls GetData, which sends the device, time range and time zone to the
 * GetDevicesHistory web method. onWebServiceReceive parses the reply into list, draws the polyline
 * through drawLine and sizes the play seek bar to the point count. The seek bar index is the
 * shared cursor: each progress change calls moveToPoint, which centres the map, sets the direction
 * icon and fills the popup. While the activity is resumed, a playRun thread posts ticks to
 * mhandler, which advances the bar while the play box is checked.
 */
package com.fw.gps.yiwenyy.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.map.Geometry;
import com.baidu.mapapi.map.Graphic;
import com.baidu.mapapi.map.GraphicsOverlay;
import com.baidu.mapapi.map.MapController;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.Symbol;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fw.gps.model.Location;
import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.CaseData;
import com.fw.gps.util.WebService;
import com.yw.gps.bbl.R;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备历史轨迹
 */
public class DeviceHistoryView extends Activity implements WebService.WebServiceListener {
	private MapView mMapView = null;
	private MapController mMapController = null;
	private MapView.LayoutParams geoLp;
	/**
	 * Reused by moveToPoint for the mark and the popup; it holds the views' own layout params,
	 * edited in place and reapplied with updateViewLayout.
	 */
	private MapView.LayoutParams geoLm;
	private View mPopupW;
	private CheckBox checkBox_play;
	private SeekBar seekBar_play;
	private SeekBar seekBar_speed;
	private EditText et_oil_wear;
	/**
	 * Set after a track loads so that the next moveToPoint zooms to level 15 once; later seeks
	 * keep the user's zoom.
	 */
	boolean isRequest = false;
	private ImageView mMark;
	/**
	 * Cumulative metres per track point, rebuilt by drawLine and indexed by seek bar position in
	 * moveToPoint.
	 */
	private double[] totalDistance;
	private GraphicsOverlay graphicsOverlay; 
	private String start;
	private Button button_back;
	private String end;
	private List<Location> list;
	private TextView pop_textView;
	private Thread playThread = null;
	private boolean activityStarted;
	Drawable drawable;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			Application myAPP = (Application) this.getApplication();
			// The map manager lives on the Application object and is created only once, before
			// setContentView inflates the MapView that needs it.
			if (myAPP.mBMapManager == null) {
				myAPP.mBMapManager = new BMapManager(this);
				myAPP.mBMapManager.init(new Application.MyGeneralListener());
			}
			start = getIntent().getStringExtra("start");
			end = getIntent().getStringExtra("end");	
			list = new LinkedList<Location>();
			setContentView(R.layout.devicehistoryview);
			button_back = (Button) findViewById(R.id.mylocation_button_back);
			button_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			// The popup and the icon mark are added to the map as child views and hidden until
			// moveToPoint positions them on a track point.
			mPopupW = LayoutInflater.from(this).inflate(R.layout.pop_view, null);
			mMark = new ImageView(this);
			pop_textView = (TextView) mPopupW.findViewById(R.id.textcache);
			// 初始化地图Activity
			mMapView = (MapView) findViewById(R.id.bmapsView);
			mMapController = mMapView.getController();
			mMapView.getController().enableClick(true);
			mMapView.setBuiltInZoomControls(false);
			mMapView.showScaleControl(true);
			mMapController.setZoom(5);
			// Before any data arrives the map starts at zoom 5 around this fixed point, given in
			// microdegrees as GeoPoint expects.
			mMapController.setCenter(new GeoPoint(35915000, 112403500));
			mMapView.addView(mMark, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
			mMark.setVisibility(View.GONE);
			mMapView.addView(mPopupW, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
			mPopupW.setVisibility(View.GONE);
			et_oil_wear = (EditText) findViewById(R.id.et_oil_wear);
			mMapView.refresh();// 刷新地图
			// 播放按钮设置
			checkBox_play = (CheckBox) findViewById(R.id.checkBox_play);
			// seekBar_play is looked up further down, but this listener reads it only when the box
			// changes. Starting play at the last point rewinds to 0 first, and the bar is disabled
			// during play so dragging cannot fight the timer.
			checkBox_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(checkBox_play.isChecked()){
						if(seekBar_play.getProgress()>=seekBar_play.getMax())
							seekBar_play.setProgress(0);
						seekBar_play.setEnabled(false);
					}else{
						seekBar_play.setEnabled(true);
					}
				}
			});
			// 拖动条
			seekBar_play = (SeekBar) findViewById(R.id.seekBar_play);
			seekBar_speed = (SeekBar) findViewById(R.id.seekBar_Speed);
			seekBar_play.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					// Every progress change, whether dragged or set by mhandler or
					// onWebServiceReceive, moves the map, mark and popup to that track point.
					moveToPoint(progress);
				}
			});
			graphicsOverlay = new GraphicsOverlay(mMapView);
			mMapView.getOverlays().add(graphicsOverlay);
			// 放大缩小按钮
			findViewById(R.id.button_zoomin).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMapController.setZoom(mMapView.getZoomLevel() + 1);
					// Each zoom button disables itself at the map's limit and re-enables the
					// opposite one, so the pair tracks the current level.
					if (mMapView.getZoomLevel() >= mMapView.getMaxZoomLevel()) {
						findViewById(R.id.button_zoomin).setEnabled(false);
					}
					findViewById(R.id.button_zoomout).setEnabled(true);
				}
			});
			findViewById(R.id.button_zoomout).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMapController.setZoom(mMapView.getZoomLevel() - 1);
					if (mMapView.getZoomLevel() <= mMapView.getMinZoomLevel()) {
						findViewById(R.id.button_zoomout).setEnabled(false);
					}
					findViewById(R.id.button_zoomin).setEnabled(true);
				}
			});
			// 卫星地图
			((CheckBox) findViewById(R.id.checkBox_maptype)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(((CheckBox) findViewById(R.id.checkBox_maptype)).isChecked())
						mMapView.setSatellite(true);
					else
						mMapView.setSatellite(false);
				}
			});
			// The request goes out once per creation; the track appears only when
			// onWebServiceReceive is called back.
			GetData();
	}

	/**
	 * 画线方法
	 * @return Graphic
	 */
	public Graphic drawLine() {
		// totalDistance has one entry per list element, not per drawn point, so a seek bar index
		// can read it directly. Each entry holds the cumulative metres from the first point, and
		// entry 0 is 0.
		totalDistance = new double[list.size()];
		//定义一个折线的形状
		Geometry lineGeometry = new Geometry();
		GeoPoint[] linePoint;
		List<GeoPoint> linePoints = new LinkedList<GeoPoint>();
		double m = 0;
		// Duplicate consecutive coordinates are dropped from the polyline but still get a distance
		// entry, so indexes stay aligned with list. For points A, A, B the line holds A, B and
		// totalDistance is 0, 0, d(A,B).
		for (int i = 0; i < list.size(); i++) {
			// Degrees are scaled to integer microdegrees, e.g. 39.123456 becomes 39123456; the
			// fraction below one microdegree is truncated.
			GeoPoint p = new GeoPoint((int) (list.get(i).lat * 1E6),
					(int) (list.get(i).lng * 1E6));
			if (i != 0) {
				m += DistanceUtil
						.getDistance(
								p,
								new GeoPoint((int) (list.get(i - 1).lat * 1E6),
										(int) (list.get(i - 1).lng * 1E6)));
				totalDistance[i] = m;
			} else
				totalDistance[i] = 0;
			//只添加与上一个点不同的坐标
			if (linePoints.size() > 0) {
				if (linePoints.get(linePoints.size() - 1).getLatitudeE6() != p
						.getLatitudeE6()
						|| linePoints.get(linePoints.size() - 1)
								.getLongitudeE6() != p.getLongitudeE6())
					linePoints.add(p);
			} else
				linePoints.add(p);
		}
		linePoint = new GeoPoint[linePoints.size()];
		for (int i = 0; i < linePoints.size(); i++) {
			linePoint[i] = linePoints.get(i);
		}
		//给polyline类型的geometry设置坐标点串
		lineGeometry.setPolyLine(linePoint);
		//新建一个线对象的样式
		Symbol lineSymbol = new Symbol();
		// Opaque green with a little blue (0, 255, 51), drawn 5 pixels wide.
		Symbol.Color lineColor = lineSymbol.new Color();
		lineColor.red = 0;
		lineColor.green = 0xff;
		lineColor.blue = 0x33;
		lineColor.alpha = 0xff;
		lineSymbol.setLineSymbol(lineColor, 5); //设置样式线宽5
		Graphic lineGraphic = new Graphic(lineGeometry, lineSymbol); //创建图形元素，参数分别是几何形状（点或者线或者面）和样式
		return lineGraphic;
	}
	
	/**
	 * 获取服务器数据
	 */
	private void GetData() {
		// Any earlier track is discarded; the reply handler clears again before filling.
		list.clear();
		WebService web = new WebService(this, 0, true, "GetDevicesHistory");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		map.put("StartTime", start);
		map.put("EndTime", end);
		map.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		map.put("ShowLBS", 1);
		map.put("MapType","Baidu");
		map.put("SelectCount",10000);
		// Registers this activity so the reply comes back through onWebServiceReceive.
		web.addWebServiceListener(this);
		web.SyncGet(map);
	}

	@Override
	protected void onDestroy() {
		mMapView.clearAnimation();
		// Overlays are removed before the MapView is destroyed, then the platform teardown runs.
		mMapView.getOverlays().clear();
		mMapView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		activityStarted = false;
		// Unchecking stops play and re-enables the seek bar; interrupting wakes playRun from
		// sleep, which ends its loop.
		checkBox_play.setChecked(false);
		if (playThread != null) {
			playThread.interrupt();
		}
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		activityStarted = true;
		// A fresh playback thread is started on every resume, pairing with the interrupt in
		// onPause.
		playThread = new Thread(new playRun()); // 创建线程对象
		playThread.start();
		mMapView.onResume();
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mMapView != null) {
			// Forwards saved state to the MapView, whose own lifecycle methods must be called from
			// the activity.
			mMapView.onSaveInstanceState(outState);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (mMapView != null) {
			mMapView.onRestoreInstanceState(savedInstanceState);
		}
	}

	public class locationOverlay extends MyLocationOverlay {
		public locationOverlay(MapView mapView) {
			super(mapView);
		}

		@Override
		protected boolean dispatchTap() {
			return true;
		}
	}

	@Override
	public void onWebServiceReceive(String strMethod, int nTaskID, String strResult) {
		try {
			JSONObject json = new JSONObject(strResult);
			list.clear();
			int state = json.getInt("state");
			// Only state 0 fills the list; any other state leaves it empty and takes the no-result
			// path below.
			if (state == 0) {
				JSONArray arr = json.getJSONArray("devices");
				for (int i = 0, n = arr.length(); i < n; i++) {
					JSONObject item = arr.getJSONObject(i);
					Location l = new Location();
					l.deviceid = AppData.GetInstance(this).getSelectedDevice();
					l.name = AppData.GetInstance(this).getSelectedDeviceName();
					l.time = item.getString("pt");
					l.lng = Double.parseDouble(item.getString("lng"));
					l.lat = Double.parseDouble(item.getString("lat"));
					l.course = item.getString("c");
					l.speed = Double.parseDouble(item.getString("s"));
					// stop and g are 0/1 flags; stm is kept as text and parsed as whole minutes in
					// moveToPoint.
					l.isStop = (item.getInt("stop") == 1);
					l.isGPS = (item.getInt("g") == 1);
					l.StopTime = item.getString("stm");
					//状态判定
					if (l.isStop)
						l.intStatus = 2;
					else
						l.intStatus = 1;
					list.add(l);
				}
			}
			// An empty reply or a non-zero state shows the no-result message and closes the
			// screen.
			if (list.size() == 0) {
				Toast.makeText(this, R.string.no_result, Toast.LENGTH_LONG).show();
				finish();
			} else {
				graphicsOverlay.setData(drawLine());
				isRequest = true;
				seekBar_play.setProgress(0);
				// With n points the bar runs from 0 to n - 1, one step per point.
				seekBar_play.setMax(list.size() - 1);
				mMapView.refresh();
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.getdataerror, Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * 线程绑定的run方法
	 */
	private class playRun implements Runnable {
		@Override
		public void run() {
			try {
				while (true) {
					// Each loop posts one tick to mhandler on the UI thread; the UI is not touched
					// from this thread.
					mhandler.sendEmptyMessage(0);
					//线程休眠的时间跟拖动条相关，并做一下优化用于适度调节拖动条
					Thread.sleep((long) (20 * Math.pow(2, (100 - seekBar_speed.getProgress()) / 100.0 * 5)));
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 播放用handler
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// Ticks do nothing unless playing; at the last point play stops by unchecking the
				// box, which also re-enables the seek bar.
				if (checkBox_play.isChecked()) {
					if (seekBar_play.getProgress() < seekBar_play.getMax())
						seekBar_play.setProgress(seekBar_play.getProgress() + 1);
					else
						checkBox_play.setChecked(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@SuppressWarnings("deprecation")
	private void moveToPoint(int index) {
		if (list.size() > 0) {
			// The zoom to 15 happens only on the first move after a load, then isRequest is
			// cleared.
			if (isRequest) {
				mMapController.setZoom(15);
				isRequest = false;
			}
			GeoPoint p = new GeoPoint((int) (list.get(index).lat * 1E6), (int) (list.get(index).lng * 1E6));
			mMapController.setCenter(p);
			// course must be integer text; it and intStatus choose the direction icon.
			Drawable image = getResources().getDrawable(CaseData.returnIconInt(Integer.parseInt(list.get(index).course), list.get(index).intStatus));
			mMark.setImageDrawable(image);
			geoLm = (MapView.LayoutParams) mMark.getLayoutParams();
			geoLm.x = 0;
			geoLm.y = 0;
			geoLm.point = p;
			// Both views are anchored at the same point, and the mark's y offset is raised while
			// the popup's is lowered, each by half the icon width, so the two sit one icon width
			// apart.
			geoLm.y += image.getIntrinsicWidth() / 2;
			mPopupW.setVisibility(View.VISIBLE);
			mMapView.updateViewLayout(mMark, geoLm);
			
			geoLp = (MapView.LayoutParams) mPopupW.getLayoutParams();
			geoLp.x = 0;
			geoLp.y = 0;
			geoLp.point = p;
			geoLp.y -= image.getIntrinsicWidth() / 2;
			String cacheString = list.get(index).name + " " + (list.get(index).isGPS ? "北斗" : "LBS") + "\n" + 
			list.get(index).time + "\n" + getResources().getString(R.string.speed) + ":" + list.get(index).speed +
			"km/h  " + getResources().getString(R.string.course) + ":" +  
			getResources().getString(CaseData.returnCourse(Integer.parseInt(list.get(index).course)));
			
			if(list.get(index).isStop){
				// StopTime counts minutes. For 1505: day 1, hour (1505 - 1440) / 60 = 1, minute 5.
				// Days show only when above zero, and hours when hours or days are above zero.
				int day = Integer.parseInt(list.get(index).StopTime) / 1440;//计算出天数
				int hour = (Integer.parseInt(list.get(index).StopTime) - day * 24 * 60) / 60;//计算出小时
				int minute = Integer.parseInt(list.get(index).StopTime) - day * 24 * 60 - hour * 60;//计算出分钟
				cacheString = cacheString + "\n" + getResources().getString(R.string.parkingTime) + ":" +
						(day > 0?(day + getResources().getString(R.string.day)):"") +
						((hour > 0 || day > 0)?(hour + getResources().getString(R.string.hour)):"") + 
						minute + getResources().getString(R.string.minute);
			}
			String AvgOilText = et_oil_wear.getText().toString();
			// Empty text counts as 0, which makes the oil total zero. Any other text must parse as
			// a number, such as 7.5.
			double AvgOil = TextUtils.isEmpty(AvgOilText)?0:Double.valueOf(AvgOilText);
			DecimalFormat decimalFormat = new DecimalFormat("0.000");
			// Mileage is metres / 1000 to three decimals, e.g. 25000 m shows 25.000km.
			cacheString = cacheString + "\n" + getResources().getString(R.string.mileage) + ":" + decimalFormat.format(totalDistance[index] / 1000) + "km";
			// Oil is hundreds of kilometres times the typed rate: 25000 m with 7.5 gives 0.25 *
			// 7.5 = 1.875L.
			cacheString = cacheString + "\n" + getResources().getString(R.string.total_oil_wear) + ":" + decimalFormat.format(totalDistance[index] / 100000 * AvgOil) + "L";
			pop_textView.setText(cacheString);
			mMark.setVisibility(View.VISIBLE);
			mMapView.updateViewLayout(mPopupW, geoLp);
		}
	}
}
