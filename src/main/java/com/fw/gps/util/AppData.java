/*
 * Wraps one private SharedPreferences file, "appdata", behind a process-wide singleton. Each
 * getter reads one key with a fixed default, and each setter writes it with commit, so the value
 * is on disk when the setter returns. The screens and AlertService share state only through these
 * keys, such as the selected device id and the alert switches, so a value set on one screen is
 * seen by the next read anywhere.
 */
package com.fw.gps.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * The app's settings: login, the selected device and the alarm settings.
 */
public class AppData {
	/** The alert service's action. */
	public static final String Alert_Service = "com.yw.gps.bbl.ALERT_SERVICE";

	/**
	 * Created lazily by GetInstance and then kept for the whole process.
	 */
	private static AppData _object;

	/**
	 * Guards the null check and creation so two threads calling GetInstance at once still end up
	 * with a single instance.
	 */
	private static Lock lockHelper = new ReentrantLock();

	private SharedPreferences sp;

	/**
	 * Every instance reads and writes the same "appdata" file, so a second instance built directly
	 * still sees the same values.
	 */
	public AppData(Context context) {
		sp = context.getSharedPreferences("appdata", Context.MODE_PRIVATE);
	}

	/**
	 * Only the first caller's context is used to open the preferences; contexts passed in later
	 * calls are ignored.
	 */
	public static AppData GetInstance(Context context) {
		lockHelper.lock();
		if (_object == null) {
			_object = new AppData(context);
		}
		lockHelper.unlock();
		return _object;
	}

	public String getUserName() {
		return sp.getString("userName", "");
	}

	public void setUserName(String value) {
		// commit writes synchronously; its boolean result is not checked here, and setters in the
		// rest of this class follow the same pattern.
		sp.edit().putString("userName", value).commit();
	}

	public String getUserPass() {
		return sp.getString("userPass", "");
	}

	public void setUserPass(String value) {
		sp.edit().putString("userPass", value).commit();
	}

	public boolean getLoginRemember() {
		return sp.getBoolean("loginRemember", false);
	}

	public void setLoginRemember(boolean value) {
		sp.edit().putBoolean("loginRemember", value).commit();
	}

	public int getLoginType() {
		return sp.getInt("loginType", 0);
	}

	public void setLoginType(int value) {
		sp.edit().putInt("loginType", value).commit();
	}

	public int getUserId() {
		return sp.getInt("userId", 0);
	}

	public void setUserId(int value) {
		sp.edit().putInt("userId", value).commit();
	}

	public int getSelectedDevice() {
		return sp.getInt("selectedDevice", 0);
	}

	public void setSelectedDevice(int value) {
		sp.edit().putInt("selectedDevice", value).commit();
	}

	public String getSelectedDeviceName() {
		return sp.getString("selectedDeviceName", "");
	}

	public void setSelectedDeviceName(String value) {
		sp.edit().putString("selectedDeviceName", value).commit();
	}

	public String getCommand() {
		return sp.getString("command", "");
	}

	public void setCommand(String value) {
		sp.edit().putString("command", value).commit();
	}

	public String getTimeZone() {
		// Used as the TimeZones value in requests until a zone is saved.
		return sp.getString("timeZone", "China Standard Time");
	}

	public void setTimeZone(String value) {
		sp.edit().putString("timeZone", value).commit();
	}

	public int getMapType() {
		return sp.getInt("mapType", 0);
	}

	public void setMapType(int value) {
		sp.edit().putInt("mapType", value).commit();
	}

	public String getAlarmSet() {
		return sp.getString("alarmSet", "0000");
	}

	public void setAlarmSet(String value) {
		sp.edit().putString("alarmSet", value).commit();
	}

	public String getAlarmSet2() {
		return sp.getString("alarmSet2", "0-0-0-1-1-1-1-1-1-1-1-1-1");
	}

	public void setAlarmSet2(String value) {
		sp.edit().putString("alarmSet2", value).commit();
	}

	public boolean getAlarmAlert() {
		return sp.getBoolean("alarmAlert", false);
	}

	public void setAlarmAlert(boolean value) {
		sp.edit().putBoolean("alarmAlert", value).commit();
	}

	public boolean getAlertSound() {
		return sp.getBoolean("alertSound", false);
	}

	public void setAlertSound(boolean value) {
		sp.edit().putBoolean("alertSound", value).commit();
	}

	public boolean getAlertVibration() {
		return sp.getBoolean("alertVibration", false);
	}

	public void setAlertVibration(boolean value) {
		sp.edit().putBoolean("alertVibration", value).commit();
	}

	public String getDeviceListArray() {
		// The default is a JSON object with an empty "arr" array, so code that parses it before
		// any list is saved gets an empty list rather than a parse error.
		return sp.getString("deviceListArray", "{\"arr\":[]}");
	}

	public void setDeviceListArray(String value) {
		sp.edit().putString("deviceListArray", value).commit();
	}
}
