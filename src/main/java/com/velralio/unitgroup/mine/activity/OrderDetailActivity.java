/*
 * Shows the details of one order, chosen by the "type" and "orderno" extras the caller passes in.
 * onCreate builds the views, then getDatas shows a progress dialog and, from a new thread,
 * initDatas queues a Volley request whose URL depends on the order type. The response is parsed
 * with Gson into the order field, turned into a list of goods for the adapter, and written into
 * the header, price, date and title views. Hotel and entertainment orders hide the delivery and
 * freight rows. Requests are tagged with the activity so onDestroy can cancel any that are still
 * pending.
 */
package com.velralio.unitgroup.mine.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.entity.Order;
import com.velralio.unitgroup.shopping.adapter.ShoppingOrderAdapter;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.NoScrollListView;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 订单详情
 * 
 */
public class OrderDetailActivity extends Activity implements View.OnClickListener {
	/**
	 * The top views take customer and order fields, and the bottom views take price, freight, paid
	 * amount and order time. titleTv is the title bar's own text and is overwritten with the order
	 * status.
	 */
	private TextView addressTv, nameTv, telTv, numberTv, payTv, distributionTv,
			priceTv, yunfeiNumTv, costTv, yunfeiTv, dateTv,titleTv;
	private RelativeLayout distributionRl;
	private View distributionLine,distributionLine2;
	private NoScrollListView lv;

	/**
	 * Both come from the launching Intent. type must be non-null, because initDatas calls equals
	 * on it, and it selects the URL only when it matches one of the three order labels.
	 */
	private String orderno, type;
	/**
	 * Set only by a successful response, so it is null until then.
	 */
	private Order order;
	private ShoppingOrderAdapter sAdapter;
	private ProgressDialog progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Requested before setContentView, because window features must be asked for before
		// content is added. TitleBarStyle then fills the custom title.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		 
		setContentView(R.layout.activity_mine_order_detail);
		TitleBarStyle.setStyle(this, View.VISIBLE, "订单详情", null);

		// 获取上一页传送的订单类型和orderno
		type = getIntent().getStringExtra("type");
		Log.i("test", "type=" + type);
		orderno = getIntent().getStringExtra("orderno");

		initViews();// 初始化组件

		// Must run after initViews, because progress.show() and the response handler use the
		// fields that initViews assigns.
		getDatas();// 获取数据
	}

	/**
	 * 初始化组件
	 */
	private void initViews() {

		// Created here so that getDatas can show it and both Volley callbacks can dismiss it.
		progress = new MyProgressDialog(this);

		// 送货方式tab
		distributionRl = (RelativeLayout) findViewById(R.id.order_detail_distribution_rl);
		distributionLine = (View) findViewById(R.id.order_detail_distribution_line);
		
		distributionLine2 = (View) findViewById(R.id.order_detail_distribution_line2);

		// 顶部数据
		numberTv = (TextView) findViewById(R.id.order_detail_number_tv);// 单号
		nameTv = (TextView) findViewById(R.id.order_detail_name_tv);// 名字
		telTv = (TextView) findViewById(R.id.order_detail_tel_tv);// 手机
		addressTv = (TextView) findViewById(R.id.order_detail_address_tv);// 地址
		payTv = (TextView) findViewById(R.id.order_detail_pay_mode_tv);// 支付
		distributionTv = (TextView) findViewById(R.id.order_detail_distribution_mode_tv);// 送货

		// 底部数据
		priceTv = (TextView) findViewById(R.id.order_detail_price_num_tv);// 金额
		yunfeiTv = (TextView) findViewById(R.id.order_detail_freight_tv);// 运费
		yunfeiNumTv = (TextView) findViewById(R.id.order_detail_freight_num_tv);// 运费
		costTv = (TextView) findViewById(R.id.order_detail_cost_tv);// 实际费用
		dateTv = (TextView) findViewById(R.id.order_detail_date_tv);// 下单时间

		lv = (NoScrollListView) findViewById(R.id.order_detail_lv);
		
		// Looked up in the activity's window, so it resolves to the custom title bar set up in
		// onCreate.
		titleTv = (TextView) findViewById(R.id.tv_titlebar_title);

	}

	private void setOnClicks() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * 加载数据
	 */
	private void getDatas() {
		// Shown on the calling thread before the worker starts. The response and error listeners
		// dismiss it on each of their exits.
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The worker prepares a Looper and runs initDatas, which only builds and queues
				// the request. It then quits the looper, so loop() returns at once and the thread
				// ends.
				Looper.prepare();
				initDatas();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void initDatas() {
		// Stays empty if type matches none of the three labels.
		String url = "";
		if (type.equals("酒店订单")) {
			url = Constants.USER_HOTEL_ORDER_DETAIL_URL + "&orderno=" + orderno;
		} else if (type.equals("实物订单")) {
			url = Constants.USER_ORDER_DETAIL_URL + "&orderno=" + orderno;
		} else if (type.equals("娱乐订单")) {
			url = Constants.USER_ENTERTAINMENt_ORDER_DETAIL_URL + "&orderno=" + orderno;
		}

		Log.i("test", "orderDetailUrl==" + url);
		JsonObjectRequest orderDetailJSONObjectRequest = new JsonObjectRequest(
				StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// 需要解析成的对象类型
						Type type = new TypeToken<Order>() {
						}.getType();
						try {
							Log.i("test", "JSONObject==" + response);
							Gson gson = new Gson();
							// success is read as a string and parsed, so any text other than
							// "true" (case ignored) counts as a failure. In that case nothing is
							// filled in and only the dialog closes.
							Boolean success = Boolean.valueOf(response
									.getString("success"));

							// 请求获取数据成功
							if (success) {
								String result = response.getString("items");
								Log.i("test", "result==" + result);
								order = gson.fromJson(result, type);

								if (OrderDetailActivity.this.type
										.equals("酒店订单")) {
									// Hotel orders carry no goods list, so one Good is built from
									// the room picture, the total price and the hotel name plus
									// room name, with quantity 1, so that the shopping adapter can
									// be reused.
									List<Good> list = new ArrayList<Good>();
									Good g = new Good();
									g.setGoodpic(order.getRoompic());
									g.setGoodprice(Double.valueOf(order
											.getTotalprice()));
									g.setGoodname(order.getHotelname()
											+ order.getRoomname());
									g.setGoodnumber(1);
									list.add(g);

									sAdapter = new ShoppingOrderAdapter(
											OrderDetailActivity.this, list,
											"good");
									// Delivery and freight do not apply to this order type, so
									// their rows and divider lines are hidden.
									distributionRl.setVisibility(View.GONE);
									distributionLine.setVisibility(View.GONE);
									distributionLine2.setVisibility(View.GONE);
									yunfeiTv.setVisibility(View.GONE);
									yunfeiNumTv.setVisibility(View.GONE);
								} else if (OrderDetailActivity.this.type
										.equals("实物订单")) {
									// 装入gooditems 设置adapter
									sAdapter = new ShoppingOrderAdapter(
											OrderDetailActivity.this,
											order.getGooditems(), "good");

									// 设置运费
									yunfeiNumTv.setText("￥" + order.getYunfei());
									// Physical orders keep the delivery row visible. They get the
									// server's goods list in the adapter, the freight amount and
									// the send type.
									distributionTv.setText(order.getSendtype());
								} else if (OrderDetailActivity.this.type
										.equals("娱乐订单")) {
									// Entertainment orders are wrapped the same way as hotel
									// orders, with the entertainment name alone as the good name.
									List<Good> list = new ArrayList<Good>();
									Good g = new Good();
									g.setGoodpic(order.getEntertainmentpic());
									g.setGoodprice(Double.valueOf(order
											.getTotalprice()));
									g.setGoodname(order.getEntertainmentname());
									g.setGoodnumber(1);
									list.add(g);

									sAdapter = new ShoppingOrderAdapter(
											OrderDetailActivity.this, list,
											"good");
									distributionRl.setVisibility(View.GONE);
									distributionLine.setVisibility(View.GONE);
									distributionLine2.setVisibility(View.GONE);
									yunfeiTv.setVisibility(View.GONE);
									yunfeiNumTv.setVisibility(View.GONE);
								}

								lv.setAdapter(sAdapter);
								sAdapter.notifyDataSetChanged();

								// 设置顶部数据
								numberTv.setText("订单号：" + order.getOrderno());
								nameTv.setText(order.getUsername());
								telTv.setText(order.getUsertel());
								addressTv.setText(order.getUseraddress());
								payTv.setText(order.getPaytype());

								// 总价
								priceTv.setText("￥" + order.getTotalprice());// 商品总价

								ColorStateList color = ColorStateList
										.valueOf(getResources().getColor(
												R.color.deep_orange));
								// 实际总价
								SpannableStringBuilder style = new SpannableStringBuilder(
										"实付款：￥" + order.getPayprice());
								// The span starts at index 4, the "￥" after the four-character
								// label "实付款：". For example, "实付款：￥25.5" has length 9, so "￥25.5"
								// turns deep orange while the label keeps the default style.
								// EXCLUSIVE_INCLUSIVE lets text appended at the end join the span.
								style.setSpan(new TextAppearanceSpan(null, Typeface.NORMAL, 0,
										color, null), 4, style.length(),
										Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
								costTv.setText(style);// 实际费用

								// 下单时间
								dateTv.setText("下单时间：" + order.getOrdertime());
								
								// The order status replaces the fixed title set in onCreate.
								titleTv.setText(order.getOrderstatus());
							}
							progress.dismiss();
						} catch (Exception e1) {
							// Any exception lands here and is reported with the network-failure
							// toast. That includes a missing JSON key, a Gson parse error or a
							// price that Double.valueOf rejects.
							progress.dismiss();
							Toast.makeText(OrderDetailActivity.this,
									"订单信息失败,请查看网络是否畅通！", Toast.LENGTH_SHORT).show();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						// The dialog is closed whether or not an error object was passed.
						if (arg0 != null) {
							Toast.makeText(OrderDetailActivity.this,
									"订单信息失败,请查看网络是否畅通！", Toast.LENGTH_SHORT).show();
						}
						progress.dismiss();
					}
				});
		// The tag links this request to the cancelAll call in onDestroy.
		orderDetailJSONObjectRequest.setTag(this);
		VolleyUtil.getQueue(this).add(orderDetailJSONObjectRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels pending requests tagged with this activity, so no response callback runs against
		// the views after destruction.
		VolleyUtil.getQueue(this).cancelAll(this);
	}
}
