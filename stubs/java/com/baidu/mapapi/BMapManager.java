// Stand-in for the Baidu map SDK, written for this project, with only the members the app calls.
package com.baidu.mapapi;

import android.content.Context;

/** The map engine's manager. Nothing to start here: init always succeeds. */
public class BMapManager {
	private final Context context;
	private MKGeneralListener listener;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(MKGeneralListener listener) {
		this.listener = listener;
		return true;
	}

	public void destroy() {
		listener = null;
	}
}
