/*
 * Shows the delivery addresses of the user whose id is stored in preferences, and lets them add
 * one. Each time the screen resumes it shows a progress dialog and starts a thread that builds a
 * Volley request for that user's address list and queues it. The JSON reply is parsed by Gson into
 * a MsgList of Address items. On success, the items are bound to the ListView through a new
 * AddressManageAdapter. Tapping the add row opens EditAddressActivity, and coming back from it
 * triggers onResume again, so the list refreshes.
 */
package com.velralio.unitgroup.mine.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Address;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.velralio.unitgroup.mine.adapter.AddressManageAdapter;
import com.velralio.unitgroup.shopping.activity.EditAddressActivity;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddressManageActivity extends Activity implements View.OnClickListener {
	/**
	 * Replaced as a whole by each successful response rather than appended to.
	 */
	private List<Address> list = new ArrayList<Address>();
	private AddressManageAdapter adapter;
	private ListView lv;
	private RelativeLayout addRl;
	private ProgressDialog progress;
	private ToastUtil toastUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(getWindow().FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mine_address);
		TitleBarStyle.setStyle(this, View.VISIBLE,
				"收货地址管理", null);
		progress = new MyProgressDialog(this);
		toastUtil = new ToastUtil(this);
		initViews();
		setOnClicks();
	}

	private void initViews() {
		lv = (ListView) findViewById(R.id.mine_address_lv);// 地址列表
		addRl = (RelativeLayout) findViewById(R.id.mine_address_rl);// 添加新地址

	}

	private void setOnClicks() {
		addRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mine_address_rl:
			Intent intent = new Intent(this, EditAddressActivity.class);
			// The title text and type value 1 are the only data this screen passes to the editor.
			intent.putExtra("addressEdit", "添加地址");
			intent.putExtra("type", 1);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * 重写 onResume()方法
	 * 
	 */

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate makes the list pick up an address added in the
		// editor once the user returns.
		getAddress();
	}

	/**
	 * 初始化地址
	 */

	private void getAddress() {
		progress.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				initAddress();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();

	}

	/**
	 * 根据用户id获取收货地址
	 */
	private void initAddress() {
		// Falls back to user id 0 when no id has been stored.
		int userid = PreferenceUtils.getPrefInt(this, "userId", 0);
		String addressListUrl = Constants.ADDRESS_LIST_URL + "&userid="
				+ userid;
		Log.i("test", "addressListUrl==" + addressListUrl);
		JsonObjectRequest addressRequest = new JsonObjectRequest(
				StringUtil.preUrl(addressListUrl), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// A TypeToken keeps the generic MsgList<Address> type, which a class
						// literal loses to erasure, so Gson can build Address items.
						Type addressType = new TypeToken<MsgList<Address>>() {
						}.getType();
						list = new ArrayList<Address>();
						Log.i("test", "addressListJSONObject==" + response);
						Gson gson = new Gson();
						MsgList<Address> msgList = gson.fromJson(response
								.toString(), addressType);
						try {
							if (msgList.isSuccess()) {
								list = msgList.getItems();
								adapter = new AddressManageAdapter(
										AddressManageActivity.this, list);
								lv.setAdapter(adapter);
								adapter.notifyDataSetChanged();
							}
							// The dialog is dismissed whether or not the reply reports success;
							// the error listener dismisses it for request errors.
							progress.dismiss();
						} catch (Exception e) {

						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							toastUtil.showToast("地址信息失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});
		// Tagging with the activity lets all its pending requests be cancelled together through
		// the queue.
		addressRequest.setTag(this);
		VolleyUtil.getQueue(this).add(addressRequest);
	}
}
