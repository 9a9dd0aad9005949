/*
 * Shows what an order will cost and sends it for payment, in one of two modes picked by the "type"
 * extra. For "hotel" the page gets booking details and a nightly price, and postOrder creates the
 * order together with its total. For any other type it pays an order that already exists,
 * identified by "orderno". Both payment rows start the same postDatas thread, and the request
 * tagged with this activity is cancelled in onDestroy. Leaving through the title icon or the back
 * key asks for confirmation only for hotel orders.
 */
package com.velralio.unitgroup.shopping.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.UserUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.CustomDialog;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 支付界面//
 */
public class OrderPayActivity extends Activity implements
		android.view.View.OnClickListener {
	private ImageView leftIv;
	private RelativeLayout moneyRl, alipayRl;
	private TextView costTv, moneyTv, redPackageTv;
	/**
	 * type must be non-null: initViews, onClick, postOrder and onKeyDown all call type.equals on
	 * it.
	 */
	private String type, name, tel, inday, outday, orderno;
	private int day, hotelid, roomid, count;
	/**
	 * For hotel orders this is the price per night per room. Otherwise it is shown as it is.
	 */
	private double cost;
	private UserUtil userUtil;
	private CustomDialog dialog;
	private MyProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_order_pay);
		TitleBarStyle.setStyle(this, View.VISIBLE, "支付", null);
		progress = new MyProgressDialog(this);
		userUtil = new UserUtil(this);
		type = getIntent().getStringExtra("type");
		name = getIntent().getStringExtra("name");
		tel = getIntent().getStringExtra("tel");
		inday = getIntent().getStringExtra("inday");
		outday = getIntent().getStringExtra("outday");
		hotelid = getIntent().getIntExtra("hotelid", 0);
		roomid = getIntent().getIntExtra("roomid", 0);
		count = getIntent().getIntExtra("count", 0);
		day = getIntent().getIntExtra("day", 0);
		cost = getIntent().getDoubleExtra("cost", 0);
		orderno = getIntent().getStringExtra("orderno");
		initViews();
		setOnClicks();
	}

	private void initViews() {
		leftIv = (ImageView) findViewById(R.id.iv_titlebar_left);
		moneyRl = (RelativeLayout) findViewById(R.id.order_pay_money_rl);
		alipayRl = (RelativeLayout) findViewById(R.id.order_pay_alipay_rl);
		costTv = (TextView) findViewById(R.id.order_pay_cost_tv);
		moneyTv = (TextView) findViewById(R.id.order_pay_mine_money_tv);
		redPackageTv = (TextView) findViewById(R.id.order_pay_red_package_tv);
		// 酒店订单传入的是每晚房价
		costTv.setText("￥" + (type.equals("hotel") ? cost * day * count : cost));
		// Reads balance and grab from the user that UserUtil returns, showing them with the
		// currency sign.
		moneyTv.setText("￥"+userUtil.getUser().getBalance());
		redPackageTv.setText("￥"+userUtil.getUser().getGrab());
	}

	private void setOnClicks() {
		leftIv.setOnClickListener(this);
		moneyRl.setOnClickListener(this);
		alipayRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.order_pay_money_rl:
			// 余额支付//
			postDatas();
			break;
		case R.id.order_pay_alipay_rl:
			// 支付宝支付//
			postDatas();
			break;
		case R.id.iv_titlebar_left:
			if (type.equals("hotel")) {
				// The dialog is stored in the field so the click listener can dismiss it before
				// finishing.
				dialog = new CustomDialog(OrderPayActivity.this,
						R.style.dialog_style, R.layout.layout_custom_dialog,
						"订单提示", "酒店订单尚未支付，退出后将不会生成订单。",
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								finish();
							}
						});
				dialog.show();
			} else {
				finish();
			}
			break;
		}
	}

	/**
	 * 访问网络，上传订单数据//
	 */
	private void postDatas() {
		progress.show();
		new Thread(new Runnable() {
			public void run() {
				// Same pattern as the other pages: prepare a Looper, queue the request, then
				// quitSafely so loop returns and the thread ends.
				Looper.prepare();
				postOrder();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void postOrder() {
		int userid = PreferenceUtils.getPrefInt(this, "userId", 0);
		// Always built as the hotel booking URL, with totalprice worked out as cost*day*count. It
		// is only replaced below when type is not "hotel".
		String url = Constants.HOTEL_ORDER_URL + "&userid=" + userid
				+ "&username=" + URLEncoder.encode(name == null ? "" : name) + "&mobile=" + tel
				+ "&hotelid=" + hotelid + "&roomid=" + roomid + "&number="
				+ count + "&startdate=" + inday + "&enddate=" + outday
				+ "&paytype=" + URLEncoder.encode("在线支付") + "&totalprice="
				+ cost*day*count;
		if (!type.equals("hotel")) {
			// 支付已提交的订单
			url = Constants.USER_ORDER_PAY_URL + "&userid=" + userid + "&orderno=" + orderno;
		}
		Log.i("test", "hotelOrderUrl==" + url);
		JsonObjectRequest mJsonRequest = new JsonObjectRequest(
				StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.i("test", "JSONObject==" + response);
							// 解析支付结果//
							String msg = response.optString("msg");
							if (!Boolean.valueOf(response.getString("success"))) {
								Toast.makeText(OrderPayActivity.this, msg.isEmpty() ? "支付失败！" : msg,
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(OrderPayActivity.this, msg, Toast.LENGTH_SHORT).show();
								finish();
							}
							progress.dismiss();
						} catch (Exception e) {
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							Toast.makeText(OrderPayActivity.this,
									"支付失败,请查看网络是否畅通！", Toast.LENGTH_SHORT).show();
						}
						progress.dismiss();
					}
				});
		mJsonRequest.setTag(this);
		VolleyUtil.getQueue(this).add(mJsonRequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming the menu key keeps it from doing anything on this page.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 按返回键提示订单尚未支付//
			if (type.equals("hotel")) {
				dialog = new CustomDialog(OrderPayActivity.this,
						R.style.dialog_style, R.layout.layout_custom_dialog,
						"订单提示", "酒店订单尚未支付，退出后将不会生成订单。",
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								dialog.dismiss();
								finish();
							}
						});
				dialog.show();
			} else {
				finish();
			}
			// Returning true in both branches stops the default back handling, so the page only
			// closes through finish.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 释放请求//
		VolleyUtil.getQueue(this).cancelAll(this);
	}
}
