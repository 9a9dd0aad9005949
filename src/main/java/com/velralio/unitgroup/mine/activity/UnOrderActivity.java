/*
 * Shows the user's orders for one status, chosen by the "title" extra, in a pull-to-refresh list,
 * and confirms receipt of an order when a local broadcast asks for it. onCreate reads the title,
 * builds the list helper and adapter, and getDatas picks either the points-order URL or the
 * status-filtered order URL before refreshing. A "CustomDialog_Un" broadcast carrying a row
 * position and order number leads, for two titles only, to receiveOrder on a worker thread. On
 * success, receiveOrder's callback updates or drops that row. The receiver is registered in
 * onCreate and unregistered in onDestroy, which also cancels the Volley requests tagged with this
 * activity.
 */
package com.velralio.unitgroup.mine.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Order;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.velralio.unitgroup.mine.adapter.MyOrderAdapter;
import com.velralio.unitgroup.util.DataSource;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UnOrderActivity extends Activity {

	/**
	 * Owns the swipe-to-refresh cycle: it is given the data source and adapter, and refresh()
	 * starts each load.
	 */
	private MVCHelper<List<Order>> listViewHelper;
	private ListView lv;
	private SwipeRefreshLayout swipeRefreshLayout;
	private MyOrderAdapter mAdapter;
	private String title;
	private DataSource<Order> dataSource;
	/**
	 * Holds whatever mAdapter.getData() returned after the last getDatas; broadcast positions are
	 * used as indexes into it.
	 */
	private List<Order> list = new ArrayList<Order>();
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView adds content, so this order is
		// required.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mine_order_un);
		// title must be read before initViews, because the adapter is built with it; it also
		// decides the URL and whether broadcasts are acted on.
		title = getIntent().getStringExtra("title");
		TitleBarStyle.setStyle(this, View.VISIBLE, title, null);
		initViews();
		// Passing 0 marks the first load, which attaches the adapter to the helper.
		getDatas(0);
		IntentFilter filter = new IntentFilter("CustomDialog_Un");
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored for any other title; a missing "position" extra falls back to
			// row 0.
			if (title.equals("待收货") || title.equals("积分订单")) {
				Log.i("test", "position====" + title + intent.getIntExtra("position", 0));
				postDatas(intent.getIntExtra("position", 0), intent.getStringExtra("orderno"));
			}
		}
	};

	private void initViews() {
		progress = new MyProgressDialog(this);
		lv = (ListView) findViewById(R.id.mine_order_un_lv);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mine_order_un_swipeRefreshLayout);
		listViewHelper = new MVCSwipeRefreshHelper<List<Order>>(swipeRefreshLayout);
		mAdapter = new MyOrderAdapter(this, title);
	}

	private void getDatas(int loadType) {
		// The anonymous TypeToken subclass keeps the generic type MsgList<Order> so DataSource can
		// parse the reply into it.
		Type type = new TypeToken<MsgList<Order>>() {
		}.getType();
		// If no "userId" preference is stored, userid defaults to 0 and that value is still sent.
		int userid = PreferenceUtils.getPrefInt(this, "userId", 0);
		String url;
		if (title.equals("积分订单")) {
			url = Constants.USER_INTEGRAL_ORDER_URL + "&userid=" + userid;
		} else {
			// The title is sent as the order-status filter, so it is URL-encoded because it holds
			// non-ASCII text.
			url = Constants.USER_ORDER_URL + "&userid=" + userid + "&orderstatus=" + URLEncoder.encode(title);
		}

		dataSource = new DataSource<Order>(this, type, url);
		listViewHelper.setDataSource(dataSource);
		// With a non-zero loadType the adapter is already attached, so it is handed an empty list
		// before the refresh instead.
		if(loadType==0){
			listViewHelper.setAdapter(mAdapter);
		}else {
			mAdapter.notifyDataChanged(new ArrayList<Order>(),true);
		}
		listViewHelper.refresh();
		list = mAdapter.getData();
	}

	/**
	 * receiveOrder runs on a new thread that has a Looper prepared for it; the progress dialog
	 * dismissed in the callbacks is not shown here.
	 */
	private void postDatas(int position, String orderno) {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				receiveOrder(position, orderno);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	// 确认收货
	private void receiveOrder(final int position, String orderno) {
		String url = Constants.USER_ORDER_RECEIVE_URL + "&orderno=" + orderno;
		Log.i("test", "orderReceiveUrl==" + url);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.i("test", "JSONObject==" + response);
					// The "success" field is read as a string; Boolean.valueOf yields true only
					// for "true" in any letter case, so any other value leaves the row unchanged.
					boolean flag = Boolean.valueOf(response.getString("success"));
					if (flag && title.equals("积分订单")) {
						// 积分订单 lists every state, so the row stays
						list.get(position).setOrderstatus("待评价");
						mAdapter.notifyDataSetChanged();
					} else if (flag) {
						// Removing by object drops the first equal element, and every later row's
						// index shifts down by one.
						list.remove(list.get(position));
						mAdapter.notifyDataSetChanged();
					}
					progress.dismiss();
				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					Toast.makeText(UnOrderActivity.this, "确认收货失败,请查看网络是否畅通！", Toast.LENGTH_SHORT).show();
				}
				progress.dismiss();
			}
		});
		// The tag is what lets onDestroy's cancelAll(this) find and cancel this request.
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		VolleyUtil.getQueue(this).cancelAll(this);
	}

}
