/*
 * Runs the login screen of a GPS tracking client, with two tabs for signing in by account or by
 * device, plus shortcut buttons for nearby search, violation lookup, vehicle services and web
 * pages. A Baidu location client feeds fixes into location_person, which the nearby-search
 * shortcut needs before it can build its query. Login goes through WebService with request id 0.
 * The reply comes back to onWebServiceReceive, which saves settings in AppData. An account login
 * then makes a second request with id 1 for the device list before opening Main, while a device
 * login opens Home directly.
 */
package com.fw.gps.yiwenyy.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.LocationData;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebService;
import com.yw.gps.bbl.R;

import java.io.File;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and web service listener, so every button and both server replies
 * arrive in this one instance.
 */
public class Login extends TabActivity implements View.OnClickListener, WebService.WebServiceListener {
	private TabHost tabhost;
	private EditText editText_UserName, editText_Password;
	private CheckBox checkBox_Remember;
	private Button button_login;
	private ProgressDialog loadingProgressDialog;
	/**
	 * Created in onCreate, started in onResume and stopped in onPause, so fixes arrive only while
	 * the screen is in front.
	 */
	LocationClient mLocClient;
	/**
	 * Stays null until the first fix arrives; navi refuses to search while it is null.
	 */
	private GeoPoint location_person;
	LocationData locData = null;
	/**
	 * Built when the field is initialised and registered in onCreate; its callbacks write locData,
	 * location_person and mCity.
	 */
	public MyLocationListener myListener = new MyLocationListener();
	String mCity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//启动Activity时，就会将这个Activity切换到不显示Title的方式
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		tabhost = getTabHost();
		// The application context is passed so the location client does not hold on to this
		// activity.
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
        locData = new LocationData();
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll");// 设置坐标类型
        option.setScanSpan(10000);//设置定位模式，小于1秒则一次定位;大于等于1秒则定时定位
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        mLocClient.setLocOption(option);
        // Android 6 and later grant the location fixes and the alarm notifications only when asked.
        if (Build.VERSION.SDK_INT >= 23) {
            requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS }, 0);
        }
		/**
		 * 标签页1
		 */
		
		View _view_loginbyUsername = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
		TextView _textView_loginbyUsername = (TextView) _view_loginbyUsername.findViewById(R.id.tab_item_view_textview);
		ImageView _imageView_loginbyUsername = (ImageView) _view_loginbyUsername.findViewById(R.id.tab_item_view_imageview);
		_imageView_loginbyUsername.setImageResource(R.drawable.login_tab_account);
		_textView_loginbyUsername.setText(R.string.loginbyUserName);
		tabhost.addTab(tabhost.newTabSpec("tab_username").setIndicator(_view_loginbyUsername).setContent(R.id.login_layout_user));

		/**
		 * 标签页2
		 */
		View _view_loginbyPlate = LayoutInflater.from(this).inflate(R.layout.tab_item_view, null);
		TextView _textView_loginbyPlate = (TextView) _view_loginbyPlate.findViewById(R.id.tab_item_view_textview);
		ImageView _imageView_loginbyPlate = (ImageView) _view_loginbyPlate.findViewById(R.id.tab_item_view_imageview);
		_imageView_loginbyPlate.setImageResource(R.drawable.login_tab_car);
		_textView_loginbyPlate.setText(R.string.loginbydevice);
		tabhost.addTab(tabhost.newTabSpec("tab_plate").setIndicator(_view_loginbyPlate).setContent(R.id.login_layout_plate));
		
		// The tab id picks the hint for the single name field, and any tab change clears both
		// fields. The tabs are already added when this listener is set, so it does not fire before
		// the fields are assigned below.
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId == "tab_username") {
					editText_UserName.setHint(R.string.username);
				} else {
					editText_UserName.setHint(R.string.device);
				}
				editText_UserName.setText("");
				editText_Password.setText("");
			}
		});
		
		editText_UserName = (EditText) this.findViewById(R.id.editText_UserName);
		editText_Password = (EditText) this.findViewById(R.id.editText_Password);
		checkBox_Remember = (CheckBox) this.findViewById(R.id.checkBox_Remember);
		// The checkbox shows the stored remember flag, which LoginByIphone2 writes back on each
		// attempt.
		checkBox_Remember.setChecked(AppData.GetInstance(this).getLoginRemember());
		button_login = (Button) this.findViewById(R.id.button_login);
		button_login.setOnClickListener(this);
		
		// setCurrentTab must run before the texts are filled in, because a tab change fires the
		// listener above and clears both fields. The stored login type is used as the tab index, 0
		// for account and 1 for device.
		if (AppData.GetInstance(this).getLoginRemember()) {
			tabhost.setCurrentTab(AppData.GetInstance(this).getLoginType());
			editText_UserName.setText(AppData.GetInstance(this).getUserName());
			editText_Password.setText(AppData.GetInstance(this).getUserPass());
		}
		
		findViewById(R.id.tv_dhdzg).setOnClickListener(this);
		findViewById(R.id.iv_dhdzg).setOnClickListener(this);
		
		findViewById(R.id.tv_bdty).setOnClickListener(this);
		findViewById(R.id.iv_bdty).setOnClickListener(this);
		
		findViewById(R.id.tv_tqyb).setOnClickListener(this);
		findViewById(R.id.iv_tqyb).setOnClickListener(this);
		
		findViewById(R.id.tv_wzcx).setOnClickListener(this);
		findViewById(R.id.iv_wzcx).setOnClickListener(this);
		
		findViewById(R.id.tv_clfw).setOnClickListener(this);
		findViewById(R.id.iv_clfw).setOnClickListener(this);
		
		findViewById(R.id.tv_fwzx).setOnClickListener(this);
		findViewById(R.id.iv_fwzx).setOnClickListener(this);
	}
	
	/**
	 * The Handler is built while the activity is created, so its messages run on that thread. Each
	 * message makes a new, non-cancellable spinner dialog and keeps only the latest one in
	 * loadingProgressDialog.
	 */
	private Handler loadingDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				loadingProgressDialog = new ProgressDialog(Login.this);
				loadingProgressDialog.setMessage(getResources().getString(R.string.loading));
				loadingProgressDialog.setCancelable(false);
				loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loadingProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Dismisses only the dialog most recently stored by the handler above; the null check covers a
	 * dismiss message that arrives before any dialog was shown.
	 */
	private Handler loadingDialogDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				if (loadingProgressDialog != null) {
					loadingProgressDialog.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	private Handler loadingErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				Toast.makeText(Login.this, R.string.waring_internet_error, 3000).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Opens the search results page for the given query within 1500 m of the last fix, shown
	 * inside ElectronicDog through its "url" extra. Example: a fix at 39.9, 116.4 is stored as
	 * 39900000 and 116400000, and dividing by 1E6 gives back the degrees placed in the location
	 * parameter.
	 */
	private void navi(String search){
		try {
			if(location_person==null) {
				 Toast.makeText(Login.this, "等待定位,请稍候再试", 3000).show();
			}else {
			 final String urlString ="http://api.map.baidu.com/place/search?query="+ search+
					"&location="+location_person.getLatitudeE6()/1E6+","+location_person.getLongitudeE6()/1E6+
					"&coord_type=bd09ll&radius=1500&output=html";
			Intent intent = new Intent();
			intent.putExtra("url", urlString);
			intent.setClass(Login.this, ElectronicDog.class);
			startActivity(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Treats an app as installed when its data directory exists under /data/data.
	 */
	private boolean isInstalled(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}
	
	/**
	 * Sends the current tab index as LoginType, 0 for account and 1 for device, and uses request
	 * id 0, so its reply takes the login branch of onWebServiceReceive.
	 */
	private void login(String username, String password) {
		WebService ws = new WebService(this, 0, (String) this.getResources().getText(R.string.loging), "Login");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("Name", username);
		property.put("Pass", password);
		property.put("LoginType", tabhost.getCurrentTab());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}
	
	/**
	 * Sets the map type from the device locale before anything else: country "CN" gives 0, any
	 * other gives 1, and type 1 needs Google Maps installed or the login stops here. The remember
	 * flag is saved before the empty-field checks, so even a rejected attempt updates it.
	 */
	private void LoginByIphone2(String username, String password) {		
		if (this.getResources().getConfiguration().locale.getCountry().equals("CN")) {
			AppData.GetInstance(Login.this).setMapType(0);
		} else {
			AppData.GetInstance(Login.this).setMapType(1);
		}
		
		if (AppData.GetInstance(Login.this).getMapType() == 1 && !isGoogleMapsInstalled()) {//google地图，但是手机没安装
			Toast.makeText(Login.this, R.string.not_support_google_map, 3000).show();
			return;
		}
		
		AppData.GetInstance(Login.this).setLoginRemember(checkBox_Remember.isChecked());
		
		if (username == null || username.length() == 0) {
			Toast.makeText(Login.this, R.string.username_device_cannot_be_null, 3000).show();
			return;
		}
		
		if (password == null || password.length() == 0) {
			Toast.makeText(Login.this, R.string.password_cannot_be_null, 3000).show();
			return;
		}
		
		// Unlike login, this request sends no LoginType; the reply's use of "userInfo" or
		// "deviceInfo" decides the type later. Request id 0 routes the reply to the login branch.
		WebService ws = new WebService(this, 0, (String) this.getResources().getText(R.string.loging), "LoginByIphone2");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("Name", username);
		property.put("Pass", password);
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.button_login:{
				// Both values are trimmed before sending, while onWebServiceReceive saves the raw
				// field text when remember is checked.
				String username = editText_UserName.getText().toString().trim();
				String password = editText_Password.getText().toString().trim();
				
				LoginByIphone2(username, password);
				
				break;
			}
			// Each shortcut has an icon and a label registered for the same action, so every
			// action appears under two ids.
			case R.id.iv_dhdzg:
				navi("");
				break;
			case R.id.tv_dhdzg:
				navi("");
				break;
			case R.id.iv_wzcx:
				Intent intent = new Intent(this, IllegaQuery.class);
				startActivity(intent);
				break;
			case R.id.tv_wzcx:
				intent = new Intent(this, IllegaQuery.class);
				startActivity(intent);
				break;
			case R.id.iv_tqyb:
				openWebPage("http://weather.news.sina.com.cn/");
				break;
			case R.id.tv_tqyb:
				openWebPage("http://weather.news.sina.com.cn/");
				break;
			case R.id.iv_bdty:
			case R.id.tv_bdty:
				// Logs in with the fixed credentials shown here rather than the text in the
				// fields.
				LoginByIphone2("888","123456");
				break;	
			case R.id.iv_clfw:
				intent = new Intent(this, VehicleService.class);
				startActivity(intent);
				break;
			case R.id.tv_clfw:
				intent = new Intent(this, VehicleService.class);
				startActivity(intent);
				break;
			case R.id.iv_fwzx:
				openWebPage("http://www.service.example");
				break;
			case R.id.tv_fwzx:
				openWebPage("http://www.service.example");
				break;
		}
	}
	
	/**
	 * Hands the URL to whichever app handles ACTION_VIEW; this screen stays on the back stack.
	 */
	private void openWebPage(String url) {
		Intent intent = new Intent();       
	    intent.setAction("android.intent.action.VIEW");    
	    Uri content_url = Uri.parse(url);   
	    intent.setData(content_url);  
	    startActivity(intent);
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a held back key opens the dialog, so holding the key does not
		// stack dialogs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		// The back key is always reported as handled, so it never closes the activity by itself;
		// other keys go to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(R.string.confirm, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Confirming ends the whole process, not just this activity.
				android.os.Process.killProcess(android.os.Process.myPid());
			}
		});
		builder.setNegativeButton(R.string.cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			final int state = jsonObject.getInt("state");
			if (id == 0) {
				if (state == 0) {					
					if (checkBox_Remember.isChecked()) {
						AppData.GetInstance(Login.this).setUserName(editText_UserName.getText().toString());
						AppData.GetInstance(Login.this).setUserPass(editText_Password.getText().toString());
					} else {
						AppData.GetInstance(Login.this).setUserName("");
						AppData.GetInstance(Login.this).setUserPass("");
					}
					
					// A success reply carrying "userInfo" is stored as an account login (0), and
					// anything else as a device login (1).
					AppData.GetInstance(Login.this).setLoginType(jsonObject.has("userInfo") ? 0 : 1);
					
					if (jsonObject.has("userInfo")) {
						try {
							// The dash-separated warnStr is read by index up to 12, so it needs at
							// least 13 parts. With the default used for an empty value, parts 0 to
							// 2 are 0, so alarm alert, sound and vibration are off, and parts 10,
							// 4, 11 and 12 are all 1, so the alarm set string built below is
							// "0000".
							String warnString = new JSONObject(jsonObject.getString("userInfo")).getString("warnStr");
							if (warnString == null || warnString.length() == 0) {
								warnString = "0-0-0-1-1-1-1-1-1-1-1-1-1";
							}
							String warns[] = warnString.split("-");
							AppData.GetInstance(Login.this).setAlarmAlert(Integer.parseInt(warns[0]) == 1);
							AppData.GetInstance(Login.this).setAlertSound(Integer.parseInt(warns[1]) == 1);
							AppData.GetInstance(Login.this).setAlertVibration(Integer.parseInt(warns[2]) == 1);
							// Each of the four characters is "0" when its part is 1 and "1"
							// otherwise, taken in the order 10, 4, 11, 12. Example: parts 10=0,
							// 4=1, 11=1, 12=0 give "1001".
							AppData.GetInstance(Login.this).setAlarmSet(
									(Integer.parseInt(warns[10]) == 1 ? "0" : "1")
									+ (Integer.parseInt(warns[4]) == 1 ? "0" : "1")
									+ (Integer.parseInt(warns[11]) == 1 ? "0" : "1")
									+ (Integer.parseInt(warns[12]) == 1 ? "0" : "1")
									);
							AppData.GetInstance(Login.this).setAlarmSet2(warnString);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						int userID = new JSONObject(jsonObject.getString("userInfo")).getInt("userID");
						// The saved device choice is cleared only when a different account logs
						// in, so the same user gets the previous choice back after the list loads.
						if (AppData.GetInstance(Login.this).getUserId() != userID) {
							AppData.GetInstance(Login.this).setSelectedDevice(0);
							AppData.GetInstance(Login.this).setSelectedDeviceName(null);
						}
						AppData.GetInstance(Login.this).setUserId(userID);
						AppData.GetInstance(Login.this).setTimeZone(new JSONObject(jsonObject.getString("userInfo")).getString("timeZone"));
						// Request id 1 sends the reply back to this method's device-list branch.
						// It asks for one page of up to 10000 devices with IsAll set.
						WebService ws = new WebService(this, 1, (String) this.getResources().getText(R.string.loading), "GetDeviceList");
						HashMap<String, Object> property = new HashMap<String, Object>();
						property.put("ID", AppData.GetInstance(Login.this).getUserId());
						property.put("PageNo", 1);
						property.put("PageCount", 10000);
						property.put("TypeID", 0);
						property.put("IsAll", true);
						property.put("Language", getResources().getConfiguration().locale.getLanguage());
						ws.addWebServiceListener(this);
						ws.SyncGetReturnByThread(property);
					} else {
						try {
							String warnString = new JSONObject(jsonObject.getString("deviceInfo")).getString("warnStr");
							if (warnString == null || warnString.length() == 0) {
								warnString = "0-0-0-1-1-1-1-1-1-1-1-1-1";
							}
							String warns[] = warnString.split("-");
							AppData.GetInstance(Login.this).setAlarmAlert(Integer.parseInt(warns[0]) == 1);
							AppData.GetInstance(Login.this).setAlertSound(Integer.parseInt(warns[1]) == 1);
							AppData.GetInstance(Login.this).setAlertVibration(Integer.parseInt(warns[2]) == 1);
							AppData.GetInstance(Login.this).setAlarmSet(
							(Integer.parseInt(warns[10]) == 1 ? "0" : "1")
							+ (Integer.parseInt(warns[4]) == 1 ? "0" : "1")
							+ (Integer.parseInt(warns[11]) == 1 ? "0" : "1")
							+ (Integer.parseInt(warns[12]) == 1 ? "0" : "1")
							);
							AppData.GetInstance(Login.this).setAlarmSet2(warnString);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// A device login selects that device directly and stores user id 0; it
						// skips the device list and opens Home.
						int deviceID = new JSONObject(jsonObject.getString("deviceInfo")).getInt("deviceID");
						AppData.GetInstance(Login.this).setSelectedDevice(deviceID);
						AppData.GetInstance(Login.this).setSelectedDeviceName(new JSONObject(jsonObject.getString("deviceInfo")).getString("deviceName"));
						AppData.GetInstance(Login.this).setCommand(new JSONObject(jsonObject.getString("deviceInfo")).getString("sendCommand"));
						AppData.GetInstance(Login.this).setUserId(0);
						AppData.GetInstance(Login.this).setTimeZone(new JSONObject(jsonObject.getString("deviceInfo")).getString("timeZone"));
						Intent _intent = new Intent();
						_intent.setClass(Login.this, Home.class);
						startActivity(_intent);
						Login.this.finish();
					}
				} else {
					// The error text follows the tab that is currently showing, not the kind of
					// login that was sent.
					if (tabhost.getCurrentTab() == 0) {
						Toast.makeText(Login.this, R.string.username_or_password_error, 3000).show();
					} else {
						Toast.makeText(Login.this, R.string.device_or_password_error, 3000).show();
					}
				}
			} else {
				if (state == 0) {					
					Application _app = (Application) this.getApplication();
					// The array and the raw reply are handed to Application, and the loop below
					// reads the list back from there.
					_app.SetDeviceListArray(jsonObject.getJSONArray("arr"), result);
					//更新选择设备信息
					int selectedDevice = AppData.GetInstance(Login.this).getSelectedDevice();
					AppData.GetInstance(Login.this).setSelectedDevice(0);
					for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {						
						JSONObject _jsonObject_device = Application.GetDeviceListArray().getJSONObject(i);
						if (selectedDevice == _jsonObject_device.getInt("id")) {
							AppData.GetInstance(Login.this).setSelectedDevice(_jsonObject_device.getInt("id"));
							AppData.GetInstance(Login.this).setSelectedDeviceName(_jsonObject_device.getString("name"));
							AppData.GetInstance(Login.this).setCommand(_jsonObject_device.getString("sendCommand"));
							break;
						}
					}
					//如果没有上次选中的设备，则默认第一个
					if (AppData.GetInstance(Login.this).getSelectedDevice() == 0 && Application.GetDeviceListArray().length() > 0) {						
						JSONObject _jsonObject_device = Application.GetDeviceListArray().getJSONObject(0);
						AppData.GetInstance(Login.this).setSelectedDevice(_jsonObject_device.getInt("id"));
						AppData.GetInstance(Login.this).setSelectedDeviceName(_jsonObject_device.getString("name"));
						AppData.GetInstance(Login.this).setCommand(_jsonObject_device.getString("sendCommand"));
					}
					Intent _intent = new Intent();
					_intent.setClass(Login.this, Main.class);
					startActivity(_intent);
					Login.this.finish();
				} else if (state == 2002) {
					Toast.makeText(Login.this, R.string.nodevice, 3000).show();
					return;
				} else {
					Toast.makeText(Login.this, R.string.getdataerror, 3000).show();
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onPause() {
		// Stopping here and starting in onResume limits the 10-second periodic fixes to the time
		// the screen is visible.
		if (mLocClient != null)
        mLocClient.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		if (mLocClient != null) 
        mLocClient.start();
		super.onResume();
	}

	public boolean isGoogleMapsInstalled()
	{
	    try
	    {
	        // getApplicationInfo throws NameNotFoundException when the package is absent, and that
	        // exception is the false result.
	        getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0);
	        return true;
	    } 
	    catch(PackageManager.NameNotFoundException e)
	    {
	        return false;
	    }
	}
	/**
	 * Runs as an inner class so each fix can write straight into the activity's fields.
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
	        if (location != null) {       	          
	            locData.latitude = location.getLatitude();
	            locData.longitude = location.getLongitude();
	            locData.accuracy = location.getRadius();
	            locData.direction = location.getDerect();
	            // Degrees are scaled by one million and truncated to int for GeoPoint; 39.912345
	            // becomes 39912345.
	            location_person = new GeoPoint((int)(location.getLatitude()* 1e6),(int) (location.getLongitude() * 1e6));
	            mCity = location.getCity();
	            // Drops the last character of the city name, so "北京市" becomes "北京".
	            if(mCity!=null) mCity = mCity.substring(0, mCity.length()-1);
	        }
		}
		
		@Override
		public void onReceivePoi(BDLocation poiLocation) {
			
		}
	}
	
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean rs = false;
        if(ev.getAction() == MotionEvent.ACTION_DOWN){
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if(imm != null){
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
            return super.dispatchTouchEvent(ev);
        } else{
            if(getWindow().superDispatchTouchEvent(ev)){
                rs = true;
            }else{
                rs = onTouchEvent(ev);
            }
        } 
        return rs;
    }

   /**
    * Returns true only when the focused view is an edit text and the touch lies strictly outside
    * its on-screen bounds. Example: a field at left 20, top 100, 200 wide and 50 high keeps the
    * keyboard for x between 20 and 220 and y between 100 and 150, edges excluded.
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
        // Focus on anything other than an edit text, or no focus at all, never hides the keyboard.
        return false;
    }
}
