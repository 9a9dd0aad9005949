/*
 * Wraps a Baidu LocationClient whose inner listener is registered in the constructor.
 * requestLocationInfo applies the options (GPS, high accuracy, bd09ll coordinates, address
 * lookup), starts the client and asks for a fix. The listener stores the coordinates, and on the
 * first fix after each request it calls sendBroadCast. sendBroadCast stops the client, derives a
 * city name from the address and broadcasts an Intent with action "MyApplication" carrying the
 * address, city, longitude and latitude. city, longitude and latitude are static, so every
 * instance shares them and they keep their last values.
 */
package com.velralio.unitgroup.util;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.GeofenceClient;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

/**
 * 此类提供了定位和发送广播的方法，
 * 可多次调用定位方法以及多次发送广播
 */
public class Location {
	public  LocationClient mLocationClient = null;
	public  MyLocationListenner myListener = new MyLocationListenner();
	public  GeofenceClient mGeofenceClient;
	// 定位计数
	private int locateCount = 0;
	// 广播地址
	public static String city = "",
			longitude = "", latitude = "";
	//上下文
	private Activity activity;

	public Location(Activity activity) {
		super();
		this.activity = activity;

		// -----------location config ------------
		mLocationClient = new LocationClient(activity);
		mLocationClient.registerLocationListener(myListener);

		mGeofenceClient = new GeofenceClient(activity);

	}

	/**
	 * 关闭位置侦听器
	 */
	public void stopLocationClient() {
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.stop();
		}
	}

	/**
	 * 获取地址信息
	 */
	public void requestLocationInfo() {
		Log.i("test", "-------");
		// Resetting the counter lets the next fix broadcast again after an earlier request already
		// did.
		locateCount = 0;
		setLocationOption();
		if (mLocationClient != null && !mLocationClient.isStarted()) {
			mLocationClient.start();

		}
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}
	}

	@SuppressWarnings("deprecation")
	private void setLocationOption() {
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setProdName("YOUR_PROD_NAME");
		option.setOpenGps(true);
		option.setTimeOut(5000);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setCoorType("bd09ll");
		// Asks for a fix every 5000 ms. The first broadcast calls stopLocationClient, which ends
		// these repeats.
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		mLocationClient.setLocOption(option);
	}

	/**
	 * 发送广播
	 * @param address
	 */
	public void sendBroadCast(String address) {

		// 关闭监听
		stopLocationClient();

		Intent intent = new Intent("MyApplication");
		intent.putExtra("address", address);

		// 从地址中解析城市名称
		if (address != null) {
			System.out.println("广播发出的地址是：" + address);
			// For "广东省广州市天河区", splitting on 省 and then on 市 gives "广州", so city becomes "广州市".
			// Without 省, "北京市朝阳区" gives "北京市". The failure text contains neither character, so
			// city becomes that text with 市 appended.
			if (address.contains("省")) {
				String add = address.split("省")[1];
				String[] cit = add.split("市");
				city = cit[0] + "市";
			} else {
				String[] cit = address.split("市");
				city = cit[0] + "市";
			}
			System.out.println("城市名称是：" + city);
		}
		// A null address leaves city at whatever value it last held.
		intent.putExtra("city", city);
		intent.putExtra("longitude", longitude);
		intent.putExtra("latitude", latitude);
		activity.sendBroadcast(intent);
	}

	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {

				sendBroadCast("定位失败!");
				return;

			} else {
				longitude = Double.toString(location.getLongitude());
				latitude = Double.toString(location.getLatitude());
				// Only the first fix after requestLocationInfo is broadcast. The coordinates are
				// updated before this check, so every fix still refreshes them.
				if (locateCount == 0) {
					Log.i("test", "//地址=" + location.getAddrStr());
					Log.i("test", "//经度=" + location.getLongitude());
					Log.i("test", "//纬度=" + location.getLatitude());
					++locateCount;

					sendBroadCast(location.getAddrStr());
				}
			}

		}

		/**
		 * Carries no counter check, so each call broadcasts and stops the client.
		 */
		public void onReceivePoi(BDLocation poiLocation) {
			if (poiLocation == null) {
				sendBroadCast("定位失败!");
				return;
			} else {
				sendBroadCast(poiLocation.getAddrStr());

			}
		}

	}

	
}
