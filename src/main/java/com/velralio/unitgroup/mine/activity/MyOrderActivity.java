/*
 * Lists the user's orders of one kind: goods, hotel or entertainment. The first kind comes from
 * the "type" intent extra; after that, three radio buttons change it, each reloading through
 * getOrder(1). Two broadcasts each change a single row. A local one with action "CustomDialog_My"
 * starts confirm-receipt, which calls the server from a worker thread and sets the row's status to
 * "待评价" on success. One on the application context with action "EvaluationOrderActivity" sets a
 * row's status to "交易成功". onDestroy releases both receivers and cancels Volley requests tagged
 * with this activity.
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
import android.widget.RadioButton;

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
import com.velralio.unitgroup.util.ToastUtil;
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

/**
 * 我的订单Activity
 *
 */
public class MyOrderActivity extends Activity implements View.OnClickListener {

	private List<Order> list = new ArrayList<Order>();
	/**
	 * Picks the URL in getOrder: "hotel" and "entertainment" have their own endpoints, and every
	 * other value falls through to the goods order URL.
	 */
	private String type = "";
	private RadioButton goodRb, hotelRb, entertainmentRb;
	private ListView lv;
	private MyOrderAdapter mAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private MVCHelper<List<Order>> listViewHelper;
	private DataSource<Order> dataSource;
	private ProgressDialog progress;
	private ToastUtil toastUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mine_order);
		TitleBarStyle.setStyle(this, View.VISIBLE, "我的订单", null);

		// getOrder(0) below reads this value, so the extra decides which kind of order is shown
		// first.
		type = getIntent().getStringExtra("type");
		toastUtil = new ToastUtil(this);
		progress = new MyProgressDialog(this);

		initViews();
		setOnClicks();
		getOrder(0);

		IntentFilter filter = new IntentFilter("CustomDialog_My");
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);

		IntentFilter filter2 = new IntentFilter("EvaluationOrderActivity");
		getApplicationContext().registerReceiver(broadcastReceiver2, filter2);
	}

	private void initViews() {
		lv = (ListView) findViewById(R.id.mine_order_lv);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mine_order_swipeRefreshLayout);
		listViewHelper = new MVCSwipeRefreshHelper<List<Order>>(swipeRefreshLayout);

		mAdapter = new MyOrderAdapter(this,"我的订单");

		goodRb = (RadioButton) findViewById(R.id.mine_order_product_rb);
		hotelRb = (RadioButton) findViewById(R.id.mine_order_hotel_rb);
		entertainmentRb = (RadioButton) findViewById(R.id.mine_order_entertainment_rb);
	}

	private void setOnClicks() {
		goodRb.setOnClickListener(this);
		hotelRb.setOnClickListener(this);
		entertainmentRb.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each button stores its kind before calling getOrder(1), because getOrder builds the URL
		// from the type field.
		switch (v.getId()) {
		case R.id.mine_order_product_rb:
			type = "good";
			getOrder(1);
			break;
		case R.id.mine_order_hotel_rb:
			type = "hotel";
			getOrder(1);
			break;
		case R.id.mine_order_entertainment_rb:
			type = "entertainment";
			getOrder(1);
			break;
		default:
			break;
		}
	}

	private void getOrder(int flag) {
		Type type = new TypeToken<MsgList<Order>>() {
        }.getType();
		int userid = PreferenceUtils.getPrefInt(this, "userId", 0);
        String url = "";
        // Example: with type "hotel" and userId 42, the URL is USER_HOTEL_ORDER_URL +
        // "&userid=42". The goods branch also appends orderstatus=全部, URL-encoded with the
        // platform default charset.
        if(this.type.equals("hotel")){
        	url = Constants.USER_HOTEL_ORDER_URL + "&userid=" + userid;
        }else if(this.type.equals("entertainment")){
        	url = Constants.USER_ENTERTAINMENt_ORDER_URL + "&userid=" + userid;
        } else{
            url = Constants.USER_ORDER_URL + "&userid=" + userid + "&orderstatus=" + URLEncoder.encode("全部");
        }
        dataSource = new DataSource<Order>(MyOrderActivity.this, type, url);

        listViewHelper.setDataSource(dataSource);
        // flag 0 attaches the adapter once. flag 1 keeps it and scrolls the list back to the first
        // row before refresh() loads the new kind.
        if (flag == 0) {
            listViewHelper.setAdapter(mAdapter);
        }else if(flag == 1){
        	lv.setSelection(0);
        }
        listViewHelper.refresh();
        list = mAdapter.getData();
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// position defaults to 0 when the extra is absent. It indexes list, the rows last
			// taken from the adapter.
			int position = intent.getIntExtra("position", 0);
			String orderno = intent.getStringExtra("orderno");
			postReceive(position, orderno);
		}
	};
	
	BroadcastReceiver broadcastReceiver2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			int position = intent.getIntExtra("position", 0);
			// Updates only the local row and redraws; nothing is requested from the server here.
			list.get(position).setOrderstatus("交易成功");
			mAdapter.notifyDataSetChanged();
		}
	};

	/**
	 * 确认收货
	 */
	private void postReceive(final int position, final String orderno) {
		// The dialog is shown here and dismissed by either Volley listener in receiveOrder.
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker thread gets its own Looper. Calling quitSafely before loop makes loop
				// handle only the messages already queued and then return. The thread therefore
				// ends soon after receiveOrder has enqueued the request.
				Looper.prepare();
				receiveOrder(position, orderno);
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void receiveOrder(final int position, String orderno) {
		final String url = Constants.USER_ORDER_RECEIVE_URL + "&orderno=" + orderno;
		Log.i("test",  "orderReceiveUrl=="+url);
		// With a null body, Volley sends this JsonObjectRequest as a GET. setTag(this) below lets
		// onDestroy cancel it through cancelAll(this).
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(StringUtil.preUrl(url), null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject jsonObject) {
				try {
					Log.i("test", "JSONObject==" + jsonObject);
					// Boolean.valueOf returns true only for the string "true" (in any letter
					// case), so any other value leaves the row's status unchanged.
					boolean success = Boolean.valueOf(jsonObject.getString("success"));
					if (success) {
						list.get(position).setOrderstatus("待评价");
						mAdapter.notifyDataSetChanged();
					}
					progress.dismiss();
				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// The toast needs a non-null error, while the dialog is dismissed in either case.
				if (arg0 != null) {
					toastUtil.showToast("确认收货失败,请查看网络是否畅通！");
				}
				progress.dismiss();
			}
		});
		jsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(this).add(jsonObjectRequest);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each receiver is unregistered through the same manager or context it was registered
		// with. The one on the application context would otherwise stay registered after this
		// activity is gone.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		getApplicationContext().unregisterReceiver(broadcastReceiver2);
		VolleyUtil.getQueue(this).cancelAll(this);
	}

}
