/*
 * Shows the delivery-address screen with a custom title bar titled "收货地址". onCreate sets only the
 * layout and the title. initViews puts an AddressAdapter over this activity's own address list
 * into the ListView. setOnClicks makes this activity the click handler for the add row, but
 * onClick has only a default branch, so clicks do nothing.
 */
package com.velralio.unitgroup.shopping.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.entity.Address;
import com.velralio.unitgroup.shopping.adapter.AddressAdapter;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.util.ArrayList;
import java.util.List;

public class AddressDetialActivity extends Activity implements View.OnClickListener{
	private ListView lv;
	private AddressAdapter adapter;
	private List<Address> list = new ArrayList<Address>();
	private RelativeLayout addRl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Custom title features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_shopping_address_edit);
		
		TitleBarStyle.setStyle(this, View.VISIBLE, "收货地址", null);
		
		
	}
	
	private void initViews() {
		lv = (ListView) findViewById(R.id.shopping_address_lv);
		// The adapter gets this activity's list object, so adding to it and notifying updates the
		// rows.
		adapter = new AddressAdapter(this, list);
		lv.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
		addRl = (RelativeLayout) findViewById(R.id.shopping_address_add_rl);
	}
	
	private void setOnClicks() {
		addRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// No view id has a case, so every click falls to default.
		switch (v.getId()) {
		default:
			break;
		}
		
	}

}
