/*
 * Collects a hotel room order. The hotel, room id, name and nightly price arrive in the starting
 * intent, the stay dates are read from the date preferences on each resume, and the guest name and
 * phone come back from the check-in screen. The room count, the night count and the nightly price
 * together give the displayed cost. Submitting sends these values to the payment screen, but only
 * once both the name and the phone are filled in.
 */
package com.velralio.unitgroup.hotels.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Hotel;
import com.velralio.unitgroup.mine.activity.MyOrderActivity;
import com.velralio.unitgroup.shopping.activity.OrderPayActivity;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.Tomorrow;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class HotelsOrderActivity extends Activity implements View.OnClickListener {
	private TextView nameTv, priceTv, checkinNameTv, checkinTelTv, checkDayTv,
			leaveDayTv, daysTv, costTv,numTv;
	private Button postBtn, increaseBtn, subtractBtn;
	private View line;
	private RelativeLayout checkinRl, checkinfoRl, date;

	private MyProgressDialog progress;
	private Hotel hotel;
	/**
	 * count is the number of rooms and never goes below 1; price is the nightly price from the
	 * intent, or 0 if it is absent.
	 */
	private int roomid, count = 1, price;
	/**
	 * name and tel start empty and are set only from the check-in result. Both must be non-empty
	 * before the order can be submitted.
	 */
	private String hotelname, name = "", tel = "";

	/**
	 * Night count between check-in and check-out. It starts at 1 and is recomputed in date().
	 */
	private long day = 1;
	private SharedPreferences sp;
	/**
	 * Dates in yyyy-MM-dd form; nowday is today's date and is used when no check-in date is
	 * stored.
	 */
	private String inday, outday, nowday;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_hotel_order);
		TitleBarStyle.setStyle(this, View.VISIBLE, "填写订单", null);
		nowday = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		hotel = (Hotel) getIntent().getSerializableExtra("hotel");
		roomid = getIntent().getIntExtra("roomid", 0);
		hotelname = getIntent().getStringExtra("name");
		price = getIntent().getIntExtra("price", 0);

		// Preferences file named date, read in date() under the keys dateIn and dateOut.
		sp = getSharedPreferences("date", Context.MODE_PRIVATE);
		initViews();
		setOnClicks();
	}

	private void initViews() {
		progress = new MyProgressDialog(this);
		nameTv = (TextView) findViewById(R.id.hotel_order_name_tv);
		priceTv = (TextView) findViewById(R.id.hotel_order_price_tv);
		checkinRl = (RelativeLayout) findViewById(R.id.hotel_order_checkin_info_rl);
		checkinfoRl = (RelativeLayout) findViewById(R.id.hotel_order_checkin_info2_rl);
		checkinNameTv = (TextView) findViewById(R.id.hotel_order_checkin_info_name_tv);
		checkinTelTv = (TextView) findViewById(R.id.hotel_order_checkin_info_tel_tv);
		line = (View) findViewById(R.id.hotel_order_checkin_info2_line);
		postBtn = (Button) findViewById(R.id.hotel_order_post_btn);
		date = (RelativeLayout) findViewById(R.id.hotel_order_date_rl);
		checkDayTv = (TextView) findViewById(R.id.hotel_order_date_checkday_tv);
		leaveDayTv = (TextView) findViewById(R.id.hotel_order_date_leaveday_tv);
		daysTv = (TextView) findViewById(R.id.hotel_order_date_days_tv);
		costTv = (TextView) findViewById(R.id.hotel_order_cost_tv);
		increaseBtn = (Button) findViewById(R.id.hotel_order_num_increase_btn);
		subtractBtn = (Button) findViewById(R.id.hotel_order_num_subtract_btn);
		numTv = (TextView) findViewById(R.id.hotel_order_num_tv);

		nameTv.setText(hotelname);
		priceTv.setText(price + "元");
	}

	private void setOnClicks() {
		date.setOnClickListener(this);
		checkinRl.setOnClickListener(this);
		postBtn.setOnClickListener(this);
		increaseBtn.setOnClickListener(this);
		subtractBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotel_order_date_rl:
			// The date screen is started without a result; this screen reads the dates from
			// preferences when onResume calls date().
			Intent intent = new Intent(HotelsOrderActivity.this,
					HotelsDateActivity.class);
			startActivity(intent);
			break;
		case R.id.hotel_order_checkin_info_rl:
			Intent intent2 = new Intent(HotelsOrderActivity.this,
					HotelsCheckInActivity.class);
			startActivityForResult(intent2, 100);
			break;
		case R.id.hotel_order_num_subtract_btn:
			// at least one room
			if (count > 1) {
				count--;
			}
			// refresh also makes the subtract button unclickable once count is below 2.
			refresh();
			break;
		case R.id.hotel_order_num_increase_btn:
			count++;
			refresh();
			break;
		case R.id.hotel_order_post_btn:
			// Both name and tel must be non-empty; otherwise a toast asks the user to fill in the
			// check-in details.
			if (name.equals("") || name == null || !(name.length() > 0)
					|| tel.equals("") || tel == null || !(tel.length() > 0)) {
				Toast.makeText(HotelsOrderActivity.this, "您还未填写入住信息！",
						Toast.LENGTH_SHORT).show();
			} else {
				postDatas();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the result code is checked, so any child screen returning 100 sets name and tel.
		if (100 == resultCode) {
			name = data.getExtras().getString("name");
			tel = data.getExtras().getString("tel");
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void refresh() {
		// Redraws the room count and the cost. For example, a price of 200 with day 2 and count 3
		// shows 1200元; because day is a long, the product is a long.
		if (count < 2) {
			subtractBtn.setClickable(false);
		} else {
			subtractBtn.setClickable(true);
		}
		numTv.setText(count + "");
		costTv.setText(price * day * count  + "元");
	}

	// 提交订单
	private void postDatas() {
		// Passes the guest, hotel, room, count, dates and night count to the payment screen. cost
		// carries the nightly price as a double, and day is cast to int.
		Intent intent = new Intent(HotelsOrderActivity.this,
				OrderPayActivity.class);
		intent.putExtra("type", "hotel");
		intent.putExtra("name", name);
		intent.putExtra("tel", tel);
		// hotel is the serializable extra from the starting intent and must be present here.
		intent.putExtra("hotelid", hotel.getHotelid());
		intent.putExtra("roomid", roomid);
		intent.putExtra("count", count);
		intent.putExtra("inday", inday);
		intent.putExtra("outday", outday);
		intent.putExtra("day", (int) day);
		intent.putExtra("cost", (double) price);
		startActivity(intent);
	}

	private void postOrder() {
		int userid = PreferenceUtils.getPrefInt(HotelsOrderActivity.this,
				"userId", 0);
		String url = Constants.HOTEL_ORDER_URL
				+ "&userid=" + userid + "&username=" + URLEncoder.encode(name)
				+ "&mobile=" + tel + "&hotelid=" + hotel.getHotelid()
				+ "&roomid=" + roomid + "&number=" + count + "&startdate="
				+ inday + "&enddate=" + outday + "&paytype="
				+ URLEncoder.encode("在线支付") + "&totalprice=" + price * day
				* count;
		Log.i("test", "hotelOrderUrl==" + url);
		JsonObjectRequest request = new JsonObjectRequest(
				StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							Log.i("test", "JSONObject==" + response);
							if (Boolean.valueOf(response.getString("success"))) {
								Intent intent = new Intent(
										HotelsOrderActivity.this,
										MyOrderActivity.class);
								intent.putExtra("type", "type");
								startActivity(intent);
								finish();
							} else {
								Toast.makeText(HotelsOrderActivity.this,
										"提交订单失败！", Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							Toast.makeText(HotelsOrderActivity.this,
									"提交订单失败,请查看网络是否畅通！", Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels any Volley requests tagged with this activity.
		VolleyUtil.getQueue(HotelsOrderActivity.this).cancelAll(this);
	}

	private void date() {
		// Loads the stay dates, falling back to today and to Tomorrow's result, shows them with
		// the date part styled, and recomputes day and cost. Each span covers 10 characters, the
		// length of a yyyy-MM-dd date; the leave-day span starts at 1 to skip the leading comma.
		inday = sp.getString("dateIn", "");
		outday = sp.getString("dateOut", "");

		if (inday.equals("") || inday == null || !(inday.length() > 0)) {
			inday = nowday;
		}

		if (outday.equals("") || outday == null || !(outday.length() > 0)) {
			Tomorrow tomorrow = new Tomorrow();
			outday = tomorrow.tomorrow();
		}

		ColorStateList blackColors = ColorStateList.valueOf(Color.BLACK);
		if (!"".equals(inday)) {
			SpannableStringBuilder withSpanDateIn = new SpannableStringBuilder(
					inday + " 入住");
			withSpanDateIn.setSpan(
					new TextAppearanceSpan(null, Typeface.NORMAL, 0, blackColors, null), 0,
					10, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			checkDayTv.setText(withSpanDateIn);
		}
		if (!"".equals(outday)) {
			SpannableStringBuilder withSpanDateOut = new SpannableStringBuilder(
					"，" + outday + " 离店");
			withSpanDateOut.setSpan(
					new TextAppearanceSpan(null, Typeface.NORMAL, 0, blackColors, null), 1,
					11, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			leaveDayTv.setText(withSpanDateOut);
		}
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		// day is reset to 0 first, so unparsable dates show 0 nights and a cost of 0 rather than a
		// stale count. For example, dates two days apart give 172,800,000 ms divided by
		// 86,400,000, which is 2. Integer division drops any part of a day.
		day = 0;
		try {
			Date outDate = myFormatter.parse(outday);
			Date inDate = myFormatter.parse(inday);
			day = (outDate.getTime() - inDate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		daysTv.setText("共" + day + "晚");
		costTv.setText(price * day  * count  + "元");
	}

	// onResume, not onStart: the check-in result (onActivityResult) arrives after onStart.
	@Override
	protected void onResume() {
		super.onResume();
		// date() runs before the check-in block, so the cost reflects any date change made while
		// the screen was away.
		date();
		// The check-in panel and its divider are shown only once both name and tel are set, and
		// this method never hides them again.
		if (!(name.equals("")) && name != null && name.length() > 0
				&& !(tel.equals("")) && tel != null && tel.length() > 0) {
			checkinfoRl.setVisibility(View.VISIBLE);
			line.setVisibility(View.VISIBLE);
			checkinNameTv.setText("姓名：" + name);
			checkinTelTv.setText("电话：" + tel);
		}
	}
}
