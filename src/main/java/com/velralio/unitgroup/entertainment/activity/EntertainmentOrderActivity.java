/*
 * Builds and submits an order for a quantity of one voucher at an entertainment venue. The venue
 * and voucher arrive as serializable intent extras. The plus and minus buttons change the shared
 * count and refresh the quantity and total shown. Submitting sends the count, total and stored
 * user details as query parameters from a new thread. A success response opens the payment screen
 * with the order number taken from items, and pending requests tagged with the activity are
 * cancelled in onDestroy.
 */
package com.velralio.unitgroup.entertainment.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Entertainment;
import com.velralio.unitgroup.entity.Voucher;
import com.velralio.unitgroup.shopping.activity.OrderPayActivity;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.net.URLEncoder;

import org.json.JSONObject;

public class EntertainmentOrderActivity extends Activity implements
		View.OnClickListener {
	private Entertainment entertainment;
	private Voucher voucher;
	private TextView nameTv, priceTv, numTv, costTv;
	private Button increaseBtn, subtractBtn, postBtn;
	/**
	 * Quantity ordered; the minus handler never lets it drop below 1.
	 */
	private int count = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(getWindow().FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_entertainment_order);
		TitleBarStyle.setStyle(this, View.VISIBLE, "提交订单", "");
		entertainment = (Entertainment) getIntent().getSerializableExtra(
				"entertainment");
		voucher = (Voucher) getIntent().getSerializableExtra("voucher");
		initViews();
		setOnClicks();
	}

	private void initViews() {
		nameTv = (TextView) findViewById(R.id.entertainment_order_name_tv);
		priceTv = (TextView) findViewById(R.id.entertainment_order_price_tv);
		numTv = (TextView) findViewById(R.id.entertainment_order_num_tv);
		costTv = (TextView) findViewById(R.id.entertainment_order_cost_tv);
		increaseBtn = (Button) findViewById(R.id.entertainment_order_num_increase_btn);
		subtractBtn = (Button) findViewById(R.id.entertainment_order_num_subtract_btn);
		postBtn = (Button) findViewById(R.id.entertainment_order_post_btn);
		// Both extras must be present. The total starts at one unit's price, which matches count
		// 1.
		nameTv.setText(entertainment.getEntertainmentname() + "-"
				+ voucher.getName());
		priceTv.setText("￥" + voucher.getPrice());
		costTv.setText("￥" + voucher.getPrice());
	}

	private void setOnClicks() {
		increaseBtn.setOnClickListener(this);
		subtractBtn.setOnClickListener(this);
		postBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.entertainment_order_num_subtract_btn: // -
			// This guard keeps count at least 1, even before refresh first disables the minus
			// button.
			if (count > 1) {
				count -= 1;
			}
			refresh();
			break;
		case R.id.entertainment_order_num_increase_btn: // +
			count += 1;
			refresh();
			break;
		case R.id.entertainment_order_post_btn:
			postEntertainmentOrder();
			break;
		}
	}

	public void refresh() {
		// Minus is disabled at count 1. The total is price times count, so a price of 30 with
		// count 3 shows ￥90.
		if (count < 2) {
			subtractBtn.setClickable(false);
		} else {
			subtractBtn.setClickable(true);
		}
		numTv.setText(count + "");
		costTv.setText("￥" + voucher.getPrice()
				* count);
	}

	private void postEntertainmentOrder() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs postOrder on a new thread with a prepared Looper. quitSafely is called
				// before loop, so loop returns after any messages already due.
				Looper.prepare();
				postOrder();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void postOrder() {
		// User details come from preferences, and userId defaults to 0. Username, venue name and
		// payment type are URL-encoded because they can hold non-ASCII text.
		int userid = PreferenceUtils.getPrefInt(this, "userId", 0);
		String username = PreferenceUtils.getPrefString(this, "userName", "");
		String mobile = PreferenceUtils.getPrefString(this, "mobile", "");
		String entertainmentOrderUrl = Constants.ENTERTAINMENT_ORDER_URL
				+ "&userid=" + userid
				+ "&username=" + URLEncoder.encode(username) + "&mobile=" + mobile
				+ "&entertainmentid=" + entertainment.getEntertainmentid()
				+ "&goodname=" + URLEncoder.encode(entertainment.getEntertainmentname())
				+ "&number=" + count + "&paytype=" + URLEncoder.encode("在线支付")
				+ "&totalprice="
				+ voucher.getPrice() * count;
		Log.i("test", "entertainmentOrderUrl=="
				+ entertainmentOrderUrl);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(
				StringUtil.preUrl(entertainmentOrderUrl), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.i("test", "JSONObject=="
									+ response);
							// success arrives as a string. Boolean.valueOf gives true only for
							// "true" in any letter case, so every other value takes the failure
							// branch.
							Boolean success = Boolean.valueOf(response
									.getString("success"));
							if (success) {
								Intent intent = new Intent(
										EntertainmentOrderActivity.this,
										OrderPayActivity.class);
								intent.putExtra("type", "buy");
								// The cost passed on is the same price times count that costTv
								// shows.
								intent.putExtra("cost", Double.valueOf(
										voucher.getPrice()).doubleValue()
										* count);
								intent.putExtra("orderno", response.getString("items"));
								startActivity(intent);
							} else {
								Toast.makeText(
										EntertainmentOrderActivity.this,
										"提交订单失败！", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (null != error) {
							Toast.makeText(EntertainmentOrderActivity.this,
									"提交订单失败,请查看网络是否畅通！", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});

		mJsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(this).add(mJsonObjectRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels every pending request tagged with this activity, so its response handlers are
		// not delivered after the screen is destroyed.
		VolleyUtil.getQueue(this).cancelAll(this);
	}
}
