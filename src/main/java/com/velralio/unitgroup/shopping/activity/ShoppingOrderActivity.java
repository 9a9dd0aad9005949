/*
 * Builds the order-filling screen for a cart checkout, in either a cash mode or an "integral"
 * points mode chosen by the "type" extra. onCreate reads the goods, totals and freight from the
 * Intent, fills the views, and then fetches the user's address list on a worker thread through a
 * Volley request. The address list decides whether tapping the address row opens the add-address
 * or the choose-address screen. Submitting either hands off to IntegralPayActivity or posts the
 * cart order and opens MyOrderActivity. All requests are tagged with this activity so onDestroy
 * can cancel them.
 */
package com.velralio.unitgroup.shopping.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.velralio.unitgroup.entity.Address;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.home.activity.IntegralPayActivity;
import com.velralio.unitgroup.mine.activity.MyOrderActivity;
import com.velralio.unitgroup.shopping.adapter.ShoppingOrderAdapter;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 购物车结算界面
 */
public class ShoppingOrderActivity extends Activity implements View.OnClickListener {

	private ProgressDialog progress;
	private ListView lv;
	private TextView emptyTv, freightTv, priceTv, costTv, postTv, nameTv, telTv, addressTv;
	private RelativeLayout addressRl, addressExitsRl, payRl;
	private View payLine, payLine2;
	private RadioGroup payRg;
	private RadioButton onlineRb, indoorRb, expressRb, sinceRb;
	/**
	 * Replaced in onCreate by the "list" extra before the adapter is built, so the adapter sees
	 * the Intent's goods.
	 */
	private List<Good> list = new ArrayList<Good>();
	private List<Address> addressList = new ArrayList<Address>();
	private ShoppingOrderAdapter sAdapter;
	private Drawable drawable;
	/**
	 * A type of "integral" hides the pay-mode rows and shows points instead of money; cartids
	 * comes from the "buyNum" extra and is sent unchanged as the cartids parameter.
	 */
	private String type, cartids;
	private Address address;
	/**
	 * Both price and buySum are read from the same "buySum" extra, price with the int getter for
	 * the points text and buySum with the double getter for the money text.
	 */
	private int price, yunfei;
	private double buySum;
	/**
	 * Defaults match the radio buttons that initViews ticks first, and the current values are
	 * URL-encoded into the order request.
	 */
	private String payMode = "在线支付";
	private String distributionMode = "送货上门";
	/**
	 * Stays 0 until an address-list response reports success, then becomes 1; it switches the
	 * address row between adding and choosing, and limits reloads in onRestart.
	 */
	private int addressState = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 使用自定义标题栏
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_shopping_order);
		TitleBarStyle.setStyle(this, View.VISIBLE, "订单填写", null);
		// Extras are read before initViews because initViews uses type and list at once; type must
		// not be null, or the equals checks throw.
		type = getIntent().getStringExtra("type");
		cartids = getIntent().getStringExtra("buyNum");
		list = (List<Good>) getIntent().getSerializableExtra("list");
		price = getIntent().getIntExtra("buySum", 0);
		buySum = getIntent().getDoubleExtra("buySum", 0);
		yunfei = getIntent().getIntExtra("yunfei", 0);

		// initViews must run before getDatas, since getDatas shows the progress dialog it creates
		// and the callbacks write into its views.
		initViews();
		setOnClicks();
		getDatas();
	}

	private void initViews() {
		progress = new MyProgressDialog(this);
		lv = (ListView) findViewById(R.id.shopping_order_lv);
		lv.setEmptyView(findViewById(R.id.empty));
		sAdapter = new ShoppingOrderAdapter(this, list, type);
		lv.setAdapter(sAdapter);
		sAdapter.notifyDataSetChanged();

		addressRl = (RelativeLayout) findViewById(R.id.shopping_order_rl);
		addressExitsRl = (RelativeLayout) findViewById(R.id.shopping_order_exist_rl);
		emptyTv = (TextView) findViewById(R.id.shopping_order_address_empty_tv);
		freightTv = (TextView) findViewById(R.id.shopping_order_freight_num_tv);
		payRl = (RelativeLayout) findViewById(R.id.shopping_order_pay_mode_rl);
		payLine = findViewById(R.id.shopping_order_pay_mode_line);
		payLine2 = findViewById(R.id.shopping_order_pay_mode_line2);

		payRg = (RadioGroup) findViewById(R.id.shopping_order_pay_mode_rg);
		onlineRb = (RadioButton) findViewById(R.id.shopping_order_pay_online_rb);
		indoorRb = (RadioButton) findViewById(R.id.shopping_order_pay_indoor_rb);
		expressRb = (RadioButton) findViewById(R.id.shopping_order_distribution_express_rb);
		sinceRb = (RadioButton) findViewById(R.id.shopping_order_distribution_since_rb);

		drawable = getResources().getDrawable(R.drawable.ic_tick_order);
		// Bounds are set once here because setCompoundDrawables draws with the drawable's own
		// bounds; the same tick instance is then moved between the buttons.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		onlineRb.setCompoundDrawables(drawable, null, null, null);
		indoorRb.setCompoundDrawables(null, null, null, null);
		expressRb.setCompoundDrawables(drawable, null, null, null);
		sinceRb.setCompoundDrawables(null, null, null, null);

		costTv = (TextView) findViewById(R.id.shopping_order_cost_tv);
		postTv = (TextView) findViewById(R.id.shopping_order_post_tv);
		nameTv = (TextView) findViewById(R.id.shopping_order_name_tv);
		telTv = (TextView) findViewById(R.id.shopping_order_tel_tv);
		addressTv = (TextView) findViewById(R.id.shopping_order_address_tv);

		priceTv = (TextView) findViewById(R.id.shopping_order_price_num_tv);
		if (type.equals("integral")) {
			payRl.setVisibility(View.GONE);
			payLine.setVisibility(View.GONE);
			payLine2.setVisibility(View.GONE);
			// For example, price 300 shows "300积分" and "实付积分：300", with no freight in this mode.
			priceTv.setText(price + "积分");
			costTv.setText("实付积分：" + price);
		} else {
			// For example, buySum 25.5 and yunfei 8 show "￥25.5", "￥8" and "实付款：￥33.5".
			priceTv.setText("￥" + buySum);
			freightTv.setText("￥" + yunfei);
			costTv.setText("实付款：￥" + (buySum + yunfei));
		}

	}

	private void setOnClicks() {
		addressRl.setOnClickListener(this);
		onlineRb.setOnClickListener(this);
		indoorRb.setOnClickListener(this);
		expressRb.setOnClickListener(this);
		sinceRb.setOnClickListener(this);
		postTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shopping_order_post_tv:
			// Submitting needs a chosen address; in points mode it passes the address and delivery
			// mode to the pay screen, otherwise it posts the order here.
			if (address != null) {
				if (type.equals("integral")) {
					Intent payIntent = new Intent(ShoppingOrderActivity.this, IntegralPayActivity.class);
					// Name, address and delivery mode are URL-encoded before being passed on,
					// while the mobile number goes as is.
					payIntent.putExtra("username", URLEncoder.encode(address.getUsername()));
					payIntent.putExtra("mobile", address.getMobile());
					payIntent.putExtra("address", URLEncoder.encode(address.getAddress()));
					payIntent.putExtra("sendtype", URLEncoder.encode(distributionMode));
					payIntent.putExtra("cost", price);
					startActivity(payIntent);
					// Finishing removes this screen, so going back from the pay screen skips the
					// order form.
					finish();
				} else {
					postDatas();
				}
			} else {
				Toast.makeText(ShoppingOrderActivity.this, "您还未选择地址！", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.shopping_order_rl:
			// With no known addresses the row opens the add screen, and onRestart reloads the list
			// on return; otherwise the choose screen is opened for a result with request code 100.
			if (addressState == 0) {
				Intent intent = new Intent(this, EditAddressActivity.class);
				intent.putExtra("addressEdit", "添加地址");
				startActivity(intent);
			} else {
				Intent intent = new Intent(this, ReceiveAddressActivity.class);
				startActivityForResult(intent, 100);
			}
			break;
		case R.id.shopping_order_pay_online_rb:
			payMode = "在线支付";
			// The tick follows whichever of the pair is checked after the click, so only one
			// button of each group shows the drawable.
			if (onlineRb.isChecked()) {
				onlineRb.setCompoundDrawables(drawable, null, null, null);
				indoorRb.setCompoundDrawables(null, null, null, null);
			} else {
				onlineRb.setCompoundDrawables(null, null, null, null);
				indoorRb.setCompoundDrawables(drawable, null, null, null);
			}
			break;
		case R.id.shopping_order_pay_indoor_rb:
			payMode = "货到付款";
			if (indoorRb.isChecked()) {
				indoorRb.setCompoundDrawables(drawable, null, null, null);
				onlineRb.setCompoundDrawables(null, null, null, null);
			} else {
				indoorRb.setCompoundDrawables(null, null, null, null);
				onlineRb.setCompoundDrawables(drawable, null, null, null);
			}
			break;
		case R.id.shopping_order_distribution_express_rb:
			distributionMode = "送货上门";
			if (expressRb.isChecked()) {
				expressRb.setCompoundDrawables(drawable, null, null, null);
				sinceRb.setCompoundDrawables(null, null, null, null);
			} else {
				expressRb.setCompoundDrawables(null, null, null, null);
				sinceRb.setCompoundDrawables(drawable, null, null, null);
			}
			break;
		case R.id.shopping_order_distribution_since_rb:
			distributionMode = "自提";
			if (sinceRb.isChecked()) {
				sinceRb.setCompoundDrawables(drawable, null, null, null);
				expressRb.setCompoundDrawables(null, null, null, null);
			} else {
				sinceRb.setCompoundDrawables(null, null, null, null);
				expressRb.setCompoundDrawables(drawable, null, null, null);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从添加地址返回时重新读取地址列表
		if (addressState == 0) {
			getDatas();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 100 counts as a chosen address, and its Intent must carry a parcelable
		// "address" extra, which replaces the current one.
		if (resultCode == 100) {
			addressExitsRl.setVisibility(View.VISIBLE);
			emptyTv.setVisibility(View.GONE);
			address = data.getParcelableExtra("address");
			nameTv.setText(address.getUsername());
			telTv.setText(address.getMobile());
			addressTv.setText(address.getAddress());
		}
	}

	// 获取数据
	private void getDatas() {
		// The dialog is shown on the calling thread and dismissed in the success or error
		// callback.
		progress.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker thread gets its own Looper, queues a safe quit, and then loops, so
				// the loop returns once messages already queued are handled and the thread ends.
				Looper.prepare();
				initDatas();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void initDatas() {
		int userid = PreferenceUtils.getPrefInt(ShoppingOrderActivity.this, "userId", 0);
		// The user id defaults to 0 when no "userId" preference is stored.
		String addressListUrl = Constants.ADDRESS_LIST_URL + "&userid=" + userid;
		Log.i("test", "addressListUrl==" + addressListUrl);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(StringUtil.preUrl(addressListUrl), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Type type = new TypeToken<List<Address>>() {
				}.getType();
				try {
					Log.i("test", "JSONObject==" + response);
					Gson gson = new Gson();
					// Boolean.valueOf is true only for "true" in any letter case, so any other
					// value leaves addressState at 0 and the address views unchanged.
					if (Boolean.valueOf(response.getString("success"))) {
						addressState = 1;
						String result = response.getString("items");
						Log.i("test", "result==" + result);
						addressList = gson.fromJson(result, type);
						// Each entry with isdefault 1 becomes the selected address, so with
						// several defaults the last one wins; each entry that is not default sets
						// the hint text on emptyTv.
						for (Address address2 : addressList) {
							// 仅针对当前这一条地址计数
							int defaultCount = 0;
							if (address2.getIsdefault() == 1) {
								address = address2;
								nameTv.setText(address.getUsername());
								telTv.setText(address.getMobile());
								addressTv.setText(address.getAddress());
								addressExitsRl.setVisibility(View.VISIBLE);
								emptyTv.setVisibility(View.GONE);
								defaultCount++;
							}
							if (defaultCount == 0) {
								emptyTv.setText("请选择收货地址以确保商品顺利到达（可设置默认地址）");
							}
						}
					}
					// Reached on both success values, but not when parsing throws, since the catch
					// block does nothing.
					progress.dismiss();
				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (error != null) {
					Toast.makeText(ShoppingOrderActivity.this, "地址信息失败,请查看网络是否畅通！", Toast.LENGTH_SHORT).show();
				}
				// Dismissed even when error is null, which only skips the toast.
				progress.dismiss();
			}
		});
		// The tag lets onDestroy cancel this request through cancelAll(this).
		jsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(ShoppingOrderActivity.this).add(jsonObjectRequest);
	}

	// 提交订单
	private void postDatas() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				postOrder();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void postOrder() {
		int userid = PreferenceUtils.getPrefInt(ShoppingOrderActivity.this, "userId", 0);
		// Name, address, pay type and delivery type are URL-encoded, while cartids and the mobile
		// number are appended raw; for example, with "送货上门" the sendtype parameter carries its
		// percent-encoded form.
		String shoppingCartOrderUrl = Constants.SHOPPINGCART_ADDORDER_URL + "&userid=" + userid + "&cartids=" + cartids + "&username=" + URLEncoder.encode(address.getUsername()) + "&mobile="
				+ address.getMobile() + "&address=" + URLEncoder.encode(address.getAddress()) + "&paytype=" + URLEncoder.encode(payMode) + "&sendtype="
				+ URLEncoder.encode(distributionMode) + "&yunfei=" + yunfei;
		Log.i("test", "shoppingCartOrderUrl==" + shoppingCartOrderUrl);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(StringUtil.preUrl(shoppingCartOrderUrl), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.i("test", "JSONObject==" + response);
					// On success the order list opens with type "good" and this screen finishes;
					// on a false flag a toast shows and the form stays for another try.
					if (Boolean.valueOf(response.getString("success"))) {
						Intent intent = new Intent(ShoppingOrderActivity.this, MyOrderActivity.class);
						intent.putExtra("type", "good");
						startActivity(intent);
						finish();
					} else {
						Toast.makeText(ShoppingOrderActivity.this, "提交订单失败！", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// The error path leaves the form open, so the user can submit again.
				if (error != null) {
					Toast.makeText(ShoppingOrderActivity.this, "提交订单失败,请查看网络是否畅通！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		jsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(ShoppingOrderActivity.this).add(jsonObjectRequest);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling by this activity's tag keeps pending callbacks from touching views after the
		// activity is gone.
		VolleyUtil.getQueue(ShoppingOrderActivity.this).cancelAll(this);
	}
}
