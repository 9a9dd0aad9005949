/*
 * Shows the payment time, item count and total price of one entertainment order, identified by the
 * order number passed in the intent. onCreate shows a progress dialog and starts a thread that
 * queues a Volley request for the order. The reply is parsed by Gson into a Msg wrapping one
 * Order, whose fields are written into three TextViews. onDestroy cancels every request tagged
 * with this activity, so no reply is delivered to a destroyed screen.
 */
package com.velralio.unitgroup.mine.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Order;
import com.velralio.unitgroup.entity.pub.Msg;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class EntertainmentOrderDetailActivity extends Activity {
	private String orderno;
	private TextView dateTv;
	private TextView numTv;
	private TextView costTv;
	private Order order;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(getWindow().FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_mine_entertainment_order_detail);
		TitleBarStyle.setStyle(this, View.VISIBLE, "订单详情",
				null);
		progress = new MyProgressDialog(this);
		// This is null when the extra is absent, and string concatenation would then put the text
		// null into the request URL.
		orderno = getIntent().getStringExtra("orderno");
		initViews();
		// Data is fetched only once here, so the views are not refreshed if the order changes
		// while the screen stays open.
		getDatas();

	}

	private void initViews() {
		numTv = (TextView) findViewById(R.id.entertainment_order_detail_num_tv);
		costTv = (TextView) findViewById(R.id.entertainment_order_detail_cost_tv);
		dateTv = (TextView) findViewById(R.id.entertainment_order_detail_paytime_tv);
	}

	/**
	 * 初始化获取订单信息
	 */
	private void getDatas() {
		progress.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				initDatas();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/**
	 * 根据休闲娱乐订单号获取订单详情信息
	 */
	private void initDatas() {
		String orderDetailUrl = Constants.USER_ENTERTAINMENt_ORDER_DETAIL_URL + "&orderno="
				+ orderno;
		Log.i("test", "orderDetailUrl==" + orderDetailUrl);

		JsonObjectRequest orderDetail = new JsonObjectRequest(StringUtil
				.preUrl(orderDetailUrl), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The TypeToken preserves the generic Msg<Order> type for Gson, which a class
				// literal cannot express.
				Type orderType = new TypeToken<Msg<Order>>() {
				}.getType();
				Gson gson = new Gson();
				Log.i("test", "orderDetailJSONObject==" + response);
				Msg<Order> msg = gson.fromJson(response.toString(), orderType);
				try {
					if (msg.isSuccess()) {
						order = msg.getItems();
						dateTv.setText(order.getPaytime());
						// Concatenating with an empty string makes the value text, so setText
						// never treats it as a resource id.
						numTv.setText(order.getGoodnumber() + "");
						costTv.setText("￥" + order.getTotalprice());
					}
					progress.dismiss();
				} catch (Exception e) {

				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					Toast.makeText(EntertainmentOrderDetailActivity.this,
							"订单信息失败,请查看网络是否畅通！", Toast.LENGTH_SHORT).show();
				}
				progress.dismiss();
			}
		});
		orderDetail.setTag(EntertainmentOrderDetailActivity.this);
		VolleyUtil.getQueue(EntertainmentOrderDetailActivity.this).add(
				orderDetail);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes requests that initDatas tagged with this activity, so their listeners do not
		// touch views after destruction.
		VolleyUtil.getQueue(this).cancelAll(this);
	}
}
