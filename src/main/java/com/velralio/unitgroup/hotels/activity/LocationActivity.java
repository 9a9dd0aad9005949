/*
 * Shows a hotel's coordinates as text under a custom title bar. It reads the "longitude" and
 * "latitude" double extras from the starting intent, each falling back to 0 when absent or of
 * another type, and prints them on two lines.
 */
package com.velralio.unitgroup.hotels.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.view.TitleBarStyle;

/**
 * 酒店位置
 */
public class LocationActivity extends Activity {
	private TextView locationTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_hotel_location);
		TitleBarStyle.setStyle(this, View.VISIBLE, "酒店位置", null);

		double longitude = getIntent().getDoubleExtra("longitude", 0);
		double latitude = getIntent().getDoubleExtra("latitude", 0);
		locationTv = (TextView) findViewById(R.id.hotel_location_tv);
		locationTv.setText("经度: " + longitude + "\n纬度: " + latitude);
	}
}
