/*
 * Shows a points payment screen: the order cost comes from the launching intent, the user's
 * balance from the stored "userPoint" preference, and the screen displays both plus the balance
 * left after paying. Tapping the pay button checks the balance locally. If the balance covers the
 * cost, it sends the order through the shared Volley queue, with the delivery details from the
 * intent as query parameters. On success it opens the order list screen and asks UserUtil to
 * reload the user's info. On failure it toasts the server message or a network hint. Requests are
 * tagged with the activity so onDestroy can cancel them.
 */
package com.velralio.unitgroup.home.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.mine.activity.UnOrderActivity;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.UserUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import org.json.JSONObject;

public class IntegralPayActivity extends Activity implements OnClickListener {

	private MyProgressDialog progress;
	private ToastUtil toastUtil;

	private TextView costTv, mineTv, cutTv, restTv;
	private Button costBtn;

	private String username;
	private String tel;
	private String address;
	private String sendtype;
	/**
	 * Order cost in points; 0 when the intent carries no "cost" extra.
	 */
	private int cost;
	/**
	 * Point balance read once in onCreate, so it is not refreshed while this screen stays open.
	 */
	private int mine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_integral_pay);
		TitleBarStyle.setStyle(this, View.VISIBLE, "积分支付", null);
		toastUtil = new ToastUtil(this);
		progress = new MyProgressDialog(this);

		username = getIntent().getStringExtra("username");
		tel = getIntent().getStringExtra("mobile");
		address = getIntent().getStringExtra("address");
		sendtype = getIntent().getStringExtra("sendtype");
		cost = getIntent().getIntExtra("cost", 0);
		mine = PreferenceUtils.getPrefInt(this, "userPoint", 0);
		initViews();
		setOnClicks();
	}

	private void initViews() {
		costTv = (TextView) findViewById(R.id.integral_pay_cost_tv);
		mineTv = (TextView) findViewById(R.id.integral_pay_mine_tv);
		cutTv = (TextView) findViewById(R.id.integral_pay_cut_tv);
		restTv = (TextView) findViewById(R.id.integral_pay_rest_tv);
		costBtn = (Button) findViewById(R.id.integral_pay_cost_btn);
		costTv.setText(cost + "积分");
		mineTv.setText(mine + "积分");
		cutTv.setText(cost + "");
		// Can show a negative number when the balance is short, e.g. 120 owned and 150 cost shows
		// -30; onClick then stops at the "not enough points" toast instead of posting.
		restTv.setText((mine - cost) + "");
	}

	private void setOnClicks() {
		costBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.integral_pay_cost_btn:
			if ((mine - cost) < 0) {
				toastUtil.showToast("您的积分不足！");
			} else {
				postIntegralPay();
			}
			break;
		}
	}

	private void postIntegralPay() {
		progress.show();
		// The request is built and queued on a new thread that prepares its own Looper and quits
		// it before looping, so loop() returns once already-queued messages are handled and the
		// thread ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				postOrderPay();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void postOrderPay() {
		final int userid = PreferenceUtils.getPrefInt(this, "userId", 0);
		String url = Constants.INTEGRAL_ORDER_URL + "&userid=" + userid + "&username="
				+ username + "&mobile=" + tel + "&address=" + address + "&sendtype=" + sendtype;
		Log.i("test", "integralOrderUrl==" + url);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.i("test", "integralOrderJSONObject==" + response);
							// The server sends success as a string; Boolean.valueOf gives true
							// only for "true" in any letter case, so any other value takes the
							// failure branch.
							if (Boolean.valueOf(response.getString("success"))) {
								Intent intent = new Intent(IntegralPayActivity.this, UnOrderActivity.class);
								intent.putExtra("title", "积分订单");
								startActivity(intent);
								// refresh the stored user info (points) after paying
								UserUtil userUtil = new UserUtil(IntegralPayActivity.this);
								userUtil.getUserInfo(userid, 0);
							} else {
								toastUtil.showToast("提交订单失败！" + response.getString("msg"));
							}
							progress.dismiss();
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							toastUtil.showToast("提交订单失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});
		// The tag is what onDestroy passes to cancelAll, so a pending order request is dropped
		// when the screen is destroyed.
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		VolleyUtil.getQueue(this).cancelAll(this);
	}
}
