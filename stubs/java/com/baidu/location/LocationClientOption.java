// Stand-in for the Baidu location SDK, written for this project, with only the members the app calls.
package com.baidu.location;

public class LocationClientOption {
	private boolean openGps = true;
	private String coorType = "gcj02";
	private int scanSpan;
	private boolean needAddress;

	public void setOpenGps(boolean openGps) { this.openGps = openGps; }

	public boolean isOpenGps() { return openGps; }

	public void setCoorType(String coorType) { this.coorType = coorType; }

	/** Milliseconds between fixes. */
	public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }

	public int getScanSpan() { return scanSpan; }

	public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
}
