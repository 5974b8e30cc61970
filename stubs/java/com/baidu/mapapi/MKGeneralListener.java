// Stand-in for the Baidu map SDK, written for this project, with only the members the app calls.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
