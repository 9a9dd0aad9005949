/* Stand-in for the Baidu location SDK (a device service): request options, kept but not needed by the platform's last known location. */
package com.baidu.location;

public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy, Battery_Saving, Device_Sensors
	}

	public void setOpenGps(boolean open) {
	}

	public void setProdName(String name) {
	}

	public void setTimeOut(int timeout) {
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String type) {
	}

	public void setScanSpan(int span) {
	}

	public void setIsNeedAddress(boolean need) {
	}
}
