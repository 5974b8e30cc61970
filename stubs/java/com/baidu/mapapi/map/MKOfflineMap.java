// Stand-in for the Baidu map SDK, written for this project, with only the members the app calls.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Offline maps of a few fixed cities. start() "downloads" one: every 300 ms on the main looper it
 * adds 20% and tells the listener TYPE_DOWNLOAD_UPDATE with the city id, until 100% (FINISHED).
 */
public class MKOfflineMap {
	public static final int TYPE_DOWNLOAD_UPDATE = 0;
	public static final int TYPE_VER_UPDATE = 4;
	public static final int TYPE_NEW_OFFLINE = 6;
	private static final long STEP_MS = 300;
	private static final int STEP_RATIO = 20;
	private static final Object[][] CITIES = {
			{131, "北京市", 48234496}, {289, "上海市", 41025536}, {257, "广州市", 32768000},
			{340, "深圳市", 27262976}, {179, "杭州市", 30408704}};

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Map<Integer, MKOLUpdateElement> updates = new LinkedHashMap<Integer, MKOLUpdateElement>();
	private final Map<Integer, Runnable> running = new LinkedHashMap<Integer, Runnable>();
	private MKOfflineMapListener listener;

	public MKOfflineMap() {}

	public boolean init(MapController controller, MKOfflineMapListener listener) {
		this.listener = listener;
		return true;
	}

	public ArrayList<MKOLSearchRecord> getOfflineCityList() {
		ArrayList<MKOLSearchRecord> list = new ArrayList<MKOLSearchRecord>();
		for (Object[] c : CITIES) {
			MKOLSearchRecord r = new MKOLSearchRecord();
			r.cityID = (Integer) c[0];
			r.cityName = (String) c[1];
			r.size = (Integer) c[2];
			r.cityType = 2;
			list.add(r);
		}
		return list;
	}

	/** Starts or resumes a city's download; false for an unknown or already downloaded city. */
	public boolean start(final int cityID) {
		String name = null;
		for (Object[] c : CITIES) if ((Integer) c[0] == cityID) name = (String) c[1];
		if (name == null) return false;
		MKOLUpdateElement e = updates.get(cityID);
		if (e == null) {
			e = new MKOLUpdateElement();
			e.cityID = cityID;
			e.cityName = name;
			updates.put(cityID, e);
		} else if (e.status == MKOLUpdateElement.FINISHED) {
			return false;
		}
		e.status = MKOLUpdateElement.DOWNLOADING;
		if (running.containsKey(cityID)) return true;
		final MKOLUpdateElement el = e;
		Runnable step = new Runnable() {
			public void run() {
				el.ratio = Math.min(100, el.ratio + STEP_RATIO);
				if (el.ratio >= 100) {
					el.status = MKOLUpdateElement.FINISHED;
					running.remove(cityID);
				} else {
					handler.postDelayed(this, STEP_MS);
				}
				if (listener != null) listener.onGetOfflineMapState(TYPE_DOWNLOAD_UPDATE, cityID);
			}
		};
		running.put(cityID, step);
		handler.postDelayed(step, STEP_MS);
		return true;
	}

	public boolean remove(int cityID) {
		Runnable step = running.remove(cityID);
		if (step != null) handler.removeCallbacks(step);
		return updates.remove(cityID) != null;
	}

	/** A snapshot of the city's state, or null before start(). */
	public MKOLUpdateElement getUpdateInfo(int cityID) {
		MKOLUpdateElement e = updates.get(cityID);
		if (e == null) return null;
		MKOLUpdateElement copy = new MKOLUpdateElement();
		copy.cityID = e.cityID;
		copy.cityName = e.cityName;
		copy.ratio = e.ratio;
		copy.status = e.status;
		return copy;
	}

	public void destroy() {
		for (Map.Entry<Integer, Runnable> r : running.entrySet()) {
			handler.removeCallbacks(r.getValue());
			updates.get(r.getKey()).status = MKOLUpdateElement.SUSPENDED;
		}
		running.clear();
		listener = null;
	}
}
