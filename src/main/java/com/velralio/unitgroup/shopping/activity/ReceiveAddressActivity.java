/*
 * Lists the user's saved shipping addresses and hands one back to the caller when it is picked.
 * onResume reloads the list each time through getDatas, which runs initDatas on a worker thread.
 * So an address added in EditAddressActivity appears when the user comes back. The response
 * replaces the shared list field that the item click handler reads, and a chosen Address is
 * returned with result code 100.
 */
package com.velralio.unitgroup.shopping.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Address;
import com.velralio.unitgroup.shopping.adapter.AddressAdapter;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 收货地址管理页面//
 */
public class ReceiveAddressActivity extends Activity implements
		android.view.View.OnClickListener {
	private RelativeLayout addRl;
	private ListView lv;
	/**
	 * Replaced by each load. The item click handler indexes into whichever list the current
	 * adapter was built from.
	 */
	private List<Address> list = new ArrayList<Address>();
	private AddressAdapter adapter;
	private ProgressDialog progress;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_shopping_address);
		TitleBarStyle.setStyle(this, View.VISIBLE, "收货地址", null);
		initViews();
		setOnClicks();
	}

	private void initViews() {
		progress = new MyProgressDialog(this);
		lv = (ListView) findViewById(R.id.shopping_address_lv);
		addRl = (RelativeLayout) findViewById(R.id.shopping_address_add_rl);
	}

	private void setOnClicks() {
		addRl.setOnClickListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(ReceiveAddressActivity.this,
						ShoppingOrderActivity.class);
				// The Address is sent as an Intent extra under "address", the same key
				// EditAddressActivity reads in edit mode.
				intent.putExtra("address", list.get(position));
				setResult(100, intent);
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopping_address_add_rl:
			// 跳转到地址编辑，添加模式//
			Intent intent = new Intent(this, EditAddressActivity.class);
			// Any title other than "编辑地址" puts the editor in add mode. type 0 means it finishes
			// without setting a result, and the new entry appears through the reload in onResume.
			intent.putExtra("addressEdit", "添加地址");
			intent.putExtra("type", 0);
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on first display and again after every return from another activity, so the list
		// stays in step with the server.
		getDatas();
	}

	private void getDatas() {
		progress.show();
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				initDatas();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void initDatas() {
		int userid = PreferenceUtils.getPrefInt(this, "userId", 0);
		String url = Constants.ADDRESS_LIST_URL + "&userid="
				+ userid;
		Log.i("test", "addressListUrl==" + url);
		JsonObjectRequest mJsonRequest = new JsonObjectRequest(
				StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						Type type = new TypeToken<List<Address>>() {
						}.getType();
						// The list is reset before parsing, so a failure response shows an empty
						// list rather than the previous addresses.
						list = new ArrayList<Address>();
						try {
							Log.i("test", "JSONObject==" + response);
							Gson gson = new Gson();
							if (Boolean.valueOf(response.getString("success"))) {
								String result = response.getString("items");
								Log.i("test", "result==" + result);
								// The "items" field is read as a JSON string, and Gson parses it
								// into Address objects with the TypeToken above.
								list = gson.fromJson(result, type);
								adapter = new AddressAdapter(
										ReceiveAddressActivity.this, list);
								lv.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							} else {
								// 获取失败（如已无地址）时显示空列表//
								adapter = new AddressAdapter(
										ReceiveAddressActivity.this, list);
								lv.setAdapter(adapter);
							}
							progress.dismiss();
						} catch (Exception e) {
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							Toast.makeText(ReceiveAddressActivity.this,
									"地址信息失败,请查看网络是否畅通！", Toast.LENGTH_SHORT)
									.show();
						}
						progress.dismiss();
					}
				});
		// The tag lets onDestroy cancel this request when the page closes.
		mJsonRequest.setTag(this);
		VolleyUtil.getQueue(this).add(mJsonRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 释放请求//
		VolleyUtil.getQueue(this).cancelAll(this);
	}
}
