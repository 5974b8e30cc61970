/*
 * Reads and writes the selected city and per-region settings in the private "config" preferences
 * file through one shared instance. GetInstance creates that instance under a lock on the first
 * call and returns it afterwards, so the context passed on later calls is ignored. Each setter
 * writes one key with commit, which saves synchronously, and each getter falls back to a fixed
 * default when the key was never written.
 */
package com.fw.gps.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class CityData {
	/**
	 * Single shared instance, created lazily by GetInstance.
	 */
	private static CityData _object;

	/**
	 * Guards creation so that two threads calling GetInstance at once cannot build two instances.
	 */
	private static Lock lockHelper = new ReentrantLock();

	private SharedPreferences sp;

	/**
	 * Public, so separate instances can still be made; they all read and write the same "config"
	 * file.
	 */
	public CityData(Context context) {
		sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static CityData GetInstance(Context context) {
		lockHelper.lock();
		if (_object == null) {
			_object = new CityData(context);
		}
		lockHelper.unlock();
		return _object;
	}

	/**
	 * The name, code ("BJ") and abbreviation getters have matching defaults, so an untouched
	 * install reports one consistent city until the setters are called.
	 */
	public String getSelectedCity() {
		return sp.getString("selectedCity", "北京");
	}

	public void setSelectedCity(String value) {
		sp.edit().putString("selectedCity", value).commit();
	}

	public String getSelectedCityCode() {
		return sp.getString("selectedCityCode", "BJ");
	}

	public void setSelectedCityCode(String value) {
		sp.edit().putString("selectedCityCode", value).commit();
	}
	
	public String getSelectedCityAbbr() {
		return sp.getString("selectedCityAbbr", "京");
	}

	public void setSelectedCityAbbr(String value) {
		sp.edit().putString("selectedCityAbbr", value).commit();
	}

	/**
	 * Engine defaults to true and engineno to 0; each uses one fixed key rather than one per city,
	 * so switching city leaves them unchanged unless the setters are called again.
	 */
	public boolean getSelectedCityEngine() {
		return sp.getBoolean("Engine", true);
	}

	public void setSelectedCityEngine(boolean value) {
		sp.edit().putBoolean("Engine", value).commit();
	}

	public int getSelectedCityEngineno() {
		return sp.getInt("engineno", 0);
	}

	public void setSelectedCityEngineno(int value) {
		sp.edit().putInt("engineno", value).commit();
	}

	/**
	 * Class and classno follow the same pattern as Engine and engineno: true and 0 by default, one
	 * shared key each.
	 */
	public boolean getSelectedCityClass() {
		return sp.getBoolean("Class", true);
	}

	public void setSelectedCityClass(boolean value) {
		sp.edit().putBoolean("Class", value).commit();
	}

	public int getSelectedCityClassno() {
		return sp.getInt("classno", 0);
	}

	public void setSelectedCityClassno(int value) {
		sp.edit().putInt("classno", value).commit();
	}
	
	/**
	 * Reads as true until setFirst(false) has been written.
	 */
	public boolean getFirst() {
		return sp.getBoolean("first", true);
	}
	
	public void setFirst(boolean value) {
		sp.edit().putBoolean("first", value).commit();
	}
	
	/**
	 * Each region getter below reads a string under a key equal to its method suffix, defaulting
	 * to "0000" when unset; for example, getHLJ reads "HLJ". The default city code "BJ" is also
	 * one of these keys.
	 */
	public String getBJ() {
		return sp.getString("BJ", "0000");
	}
	
	/**
	 * As with every setter here, commit blocks until the write is saved, and its success flag is
	 * dropped.
	 */
	public void setBJ(String value) {
		sp.edit().putString("BJ", value).commit();
	}
	
	public String getSH() {
		return sp.getString("SH", "0000");
	}
	
	public void setSH(String value) {
		sp.edit().putString("SH", value).commit();
	}
	
	public String getZJ() {
		return sp.getString("ZJ", "0000");
	}
	
	public void setZJ(String value) {
		sp.edit().putString("ZJ", value).commit();
	}
	
	public String getFJ() {
		return sp.getString("FJ", "0000");
	}
	
	public void setFJ(String value) {
		sp.edit().putString("FJ", value).commit();
	}
	
	public String getJL() {
		return sp.getString("JL", "0000");
	}
	
	public void setJL(String value) {
		sp.edit().putString("JL", value).commit();
	}
	
	public String getLN() {
		return sp.getString("LN", "0000");
	}
	
	public void setLN(String value) {
		sp.edit().putString("LN", value).commit();
	}
	
	public String getSD() {
		return sp.getString("SD", "0000");
	}
	
	public void setSD(String value) {
		sp.edit().putString("SD", value).commit();
	}
	
	public String getHN() {
		return sp.getString("HN", "0000");
	}
	
	public void setHN(String value) {
		sp.edit().putString("HN", value).commit();
	}
	
	public String getJS() {
		return sp.getString("JS", "0000");
	}
	
	public void setJS(String value) {
		sp.edit().putString("JS", value).commit();
	}
	
	public String getSX() {
		return sp.getString("SX", "0000");
	}
	
	public void setSX(String value) {
		sp.edit().putString("SX", value).commit();
	}
	
	public String getQH() {
		return sp.getString("QH", "0000");
	}
	
	public void setQH(String value) {
		sp.edit().putString("QH", value).commit();
	}
	
	public String getGD() {
		return sp.getString("GD", "0000");
	}
	
	public void setGD(String value) {
		sp.edit().putString("GD", value).commit();
	}
	
	public String getFB() {
		return sp.getString("FB", "0000");
	}
	
	public void setFB(String value) {
		sp.edit().putString("FB", value).commit();
	}
	
	public String getHLJ() {
		return sp.getString("HLJ", "0000");
	}
	
	public void setHLJ(String value) {
		sp.edit().putString("HLJ", value).commit();
	}
	
	public String getAH() {
		return sp.getString("AH", "0000");
	}
	
	public void setAH(String value) {
		sp.edit().putString("AH", value).commit();
	}
	
	public String getYN() {
		return sp.getString("YN", "0000");
	}
	
	public void setYN(String value) {
		sp.edit().putString("YN", value).commit();
	}
	
	public String getXS() {
		return sp.getString("XS", "0000");
	}
	
	public void setXS(String value) {
		sp.edit().putString("XS", value).commit();
	}
	
	/**
	 * HAN is a separate key from HN, so the two never share a value.
	 */
	public String getHAN() {
		return sp.getString("HAN", "0000");
	}
	
	public void setHAN(String value) {
		sp.edit().putString("HAN", value).commit();
	}
	
	public String getGZ() {
		return sp.getString("GZ", "0000");
	}
	
	public void setGZ(String value) {
		sp.edit().putString("GZ", value).commit();
	}
	
	public String getXJ() {
		return sp.getString("XJ", "0000");
	}
	
	public void setXJ(String value) {
		sp.edit().putString("XJ", value).commit();
	}
	
	public String getGS() {
		return sp.getString("GS", "0000");
	}
	
	public void setGS(String value) {
		sp.edit().putString("GS", value).commit();
	}
	
	public String getNX() {
		return sp.getString("NX", "0000");
	}
	
	public void setNX(String value) {
		sp.edit().putString("NX", value).commit();
	}
	
	public String getXZ() {
		return sp.getString("XZ", "0000");
	}
	
	public void setXZ(String value) {
		sp.edit().putString("XZ", value).commit();
	}
	
	public String getCQ() {
		return sp.getString("CQ", "0000");
	}
	
	public void setCQ(String value) {
		sp.edit().putString("CQ", value).commit();
	}
	
	public String getGX() {
		return sp.getString("GX", "0000");
	}
	
	public void setGX(String value) {
		sp.edit().putString("GX", value).commit();
	}
}
