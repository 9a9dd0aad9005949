/*
 * Shows one hotel's details, picked by the "hotelid" intent extra, along with its rooms, a preview
 * of its reviews and the stay dates. onCreate binds the views and click handlers, then starts two
 * Volley requests. Their callbacks fill in the hotel fields and the review list. The hotel object
 * they store is read later by the address, phone and all-rooms taps. Both requests share one
 * progress dialog, and each response dismisses it. The check-in and check-out dates come from the
 * "date" preferences and are redrawn in onStart, so they refresh whenever the screen becomes
 * visible again.
 */
package com.velralio.unitgroup.hotels.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Comments;
import com.velralio.unitgroup.entity.Hotel;
import com.velralio.unitgroup.entity.Room;
import com.velralio.unitgroup.entity.pub.Msg;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.velralio.unitgroup.hotels.adapter.HotelsRoomsAdapter;
import com.velralio.unitgroup.products.activity.ProductsCommentsActivity;
import com.velralio.unitgroup.products.adapter.CommentsAdapter;
import com.velralio.unitgroup.util.SpanBuilderText;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.Tomorrow;
import com.velralio.unitgroup.util.ToolImage;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * 酒店详情
 */
public class HotelsDetailActivity extends Activity implements View.OnClickListener {

	/* 酒店图片 */
	private ImageView iv;
	/* 酒店名称,酒店星级,酒店地址 */
	private TextView nameTv, starTv, addressTv,
	/* 服务特色,赞美百分百,评论数 */
	serviceTv, percentTv, numTv,
	/* 入住日期,离店日期,共几晚 */
	checkDayTv, leaveDayTv, daysTv;
	/* 地址栏,日期选择栏,评论栏,全部房型栏 */
	private RelativeLayout addressRl, dateRl, comentsRl, roomAllRl;
	/* 拨打电话按钮 */
	private LinearLayout telLl;
	// 房型栏线
	private View roomAllLine, roomLine, roomLine2;
	/* 评论列表,房型列表 */
	private ListView commentsLv, roomsLv;
	// 全部房型
	private TextView roomAllTv;
	/* 评价栏返回数据适配器，房型列表适配器 */
	private CommentsAdapter cAdapter;
	private HotelsRoomsAdapter hAdapter;
	// 星级评分
	private RatingBar starRb;
	// 酒店Bean类,房型Bean类,评论Bean类
	private Hotel hotel;
	/**
	 * Holds every room from the detail response. The list shown at first may hold only the first
	 * three entries, while the all-rooms tap uses this full list.
	 */
	private List<Room> roomsList = new ArrayList<Room>();

	private List<Comments> commentsList = new ArrayList<Comments>();
	// 酒店ID
	private int hotelid;
	// 等待对话框,缓存图片加载
	private ProgressDialog progress;
	private ImageLoader imageLoader;
	private ToastUtil toastUtil;
	// 入住离店日期存储,入住日期,离店日期
	private SharedPreferences sp;
	/**
	 * Stay dates as yyyy-MM-dd strings. date() reads them from preferences and defaults them to
	 * today and tomorrow.
	 */
	private String inday, outday;

	/**
	 * Today's date, formatted once when the activity object is built and used as the default
	 * check-in day.
	 */
	private String nowday = new SimpleDateFormat("yyyy-MM-dd")
			.format(new Date());
	private Gson gson = new Gson();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_hotel_detail);
		TitleBarStyle.setStyle(this, View.VISIBLE, "酒店详情", "");
		progress = new MyProgressDialog(this);
		imageLoader = ToolImage.initImageLoader(HotelsDetailActivity.this);
		toastUtil = new ToastUtil(this);
		// Falls back to 0 when the launching intent has no hotelid extra, and 0 is then sent as
		// the id in both request URLs.
		hotelid = getIntent().getIntExtra("hotelid", 0);
		sp = this.getSharedPreferences("date", Activity.MODE_PRIVATE);
		initViews();
		setOnClicks();
		// Both requests run side by side and share one progress dialog, so the first response to
		// arrive dismisses it.
		getHotelDetail();
		getComments();

	}

	public void title_right(View v) {

	}

	private void initViews() {
		/* 获取酒店图片,名称,星级,地址,特色服务,百分百,评论数,房型列表控件 */
		iv = (ImageView) findViewById(R.id.hotel_detail_iv);
		nameTv = (TextView) findViewById(R.id.hotel_detail_name_tv);
		starRb = (RatingBar) findViewById(R.id.hotel_detail_stars_rb);
		starTv = (TextView) findViewById(R.id.hotel_detail_stars_tv);
		addressTv = (TextView) findViewById(R.id.hotel_detail_address_tv);
		addressRl = (RelativeLayout) findViewById(R.id.hotel_detail_address_rl);
		dateRl = (RelativeLayout) findViewById(R.id.hotel_detail_date_rl);
		comentsRl = (RelativeLayout) findViewById(R.id.hotel_detail_comments_rl);
		roomsLv = (ListView) findViewById(R.id.hotel_detail_room_lv);
		percentTv = (TextView) findViewById(R.id.hotel_detail_comments_percent_tv);
		numTv = (TextView) findViewById(R.id.hotel_detail_comments_num_tv);
		serviceTv = (TextView) findViewById(R.id.hotel_detail_service_tv);
		commentsLv = (ListView) findViewById(R.id.hotel_detail_comments_lv);
		roomAllRl = (RelativeLayout) findViewById(R.id.hotel_detail_room_all_rl);
		roomAllLine = findViewById(R.id.hotel_detail_room_all_line);
		roomAllTv = (TextView) findViewById(R.id.hotel_detail_room_all_tv);
		roomLine = findViewById(R.id.hotel_detail_room_lv_line);
		roomLine2 = findViewById(R.id.hotel_detail_room_lv_line2);
		telLl = (LinearLayout) findViewById(R.id.hotel_detail_tel_ll);
		checkDayTv = (TextView) findViewById(R.id.hotel_detail_date_checkday_tv);
		leaveDayTv = (TextView) findViewById(R.id.hotel_detail_date_leaveday_tv);
		daysTv = (TextView) findViewById(R.id.hotel_detail_date_days_tv);
	}

	private void setOnClicks() {
		iv.setOnClickListener(this);
		addressRl.setOnClickListener(this);
		dateRl.setOnClickListener(this);
		comentsRl.setOnClickListener(this);
		telLl.setOnClickListener(this);
		roomAllRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		// Photos open with the hotel id alone, so this tap works before the detail response
		// arrives.
		case R.id.hotel_detail_iv:// 跳转到酒店图册
			intent = new Intent(HotelsDetailActivity.this,
					HotelsPhotoActivity.class);
			intent.putExtra("hotelid", hotelid);
			HotelsDetailActivity.this.startActivity(intent);
			break;

		case R.id.hotel_detail_address_rl:// 跳转到酒店定位
			if (hotel == null) return;
			intent = new Intent(HotelsDetailActivity.this,
					LocationActivity.class);
			// Relies on hotel, which is assigned only after a successful detail response; the
			// tap does nothing until then.
			intent.putExtra("longitude", Double.valueOf(hotel.getLongitude()));
			intent.putExtra("latitude", Double.valueOf((hotel.getLatitude())));
			HotelsDetailActivity.this.startActivity(intent);
			break;

		case R.id.hotel_detail_tel_ll:// 打电话
			if (hotel == null) return;
			// ACTION_DIAL opens the dialer with the number filled in and places no call itself.
			Uri uri = Uri.parse("tel:" + hotel.getTel());
			intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;

		case R.id.hotel_detail_date_rl:// 入住日期选择
			intent = new Intent(HotelsDetailActivity.this,
					HotelsDateActivity.class);
			HotelsDetailActivity.this.startActivity(intent);
			break;
		case R.id.hotel_detail_room_all_rl:// 全部房型
			// Swaps the first-three-rooms adapter for one over the full room list. Before the
			// detail response arrives, the list is empty and hotel is null.
			hAdapter = new HotelsRoomsAdapter(this, roomsList, hotel);
			roomsLv.setAdapter(hAdapter);
			hAdapter.notifyDataSetChanged();
			break;

		case R.id.hotel_detail_comments_rl:// 全部评论
			intent = new Intent(HotelsDetailActivity.this,
					ProductsCommentsActivity.class);
			intent.putExtra("title", "酒店评价");
			intent.putExtra("type", "hotel");
			intent.putExtra("goodid", hotelid);
			HotelsDetailActivity.this.startActivity(intent);
			break;
		}

	}

	/* 获取酒店详情 */
	private void getHotelDetail() {
		progress.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The looper is told to quit before loop() starts, so loop() returns at once and
				// the thread ends. The request is only enqueued here. Volley's default delivery
				// runs the listeners on the main thread, which lets them update views.
				Looper.prepare();
				initHotelDetail();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/* 酒店详情接收 */
	private void initHotelDetail() {
		String url = Constants.HOTEL_DETAIL_URL + "&hotelid="
				+ hotelid;
		Log.i("test", "hotelDetailUrl==" + url);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil
				.preUrl(url), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The anonymous TypeToken subclass keeps the generic argument, so Gson builds a
				// Msg whose items are a Hotel rather than a raw map.
				Type type = new TypeToken<Msg<Hotel>>() {
				}.getType();
				Log.i("test", "hotelDetailJSONObject==" + response);
				Msg<Hotel> msg = gson.fromJson(response.toString(), type);
				try {
					// When success is false, nothing on screen changes, but the dialog is still
					// dismissed below.
					if (msg.isSuccess()) {
						hotel = msg.getItems();
						imageLoader
								.displayImage(
										hotel.getHotelpic(),
										iv,
										ToolImage
												.getFadeOptions(
														R.drawable.ic_default_big,
														R.drawable.ic_default_big,
														R.drawable.ic_default_big));
						nameTv.setText(hotel.getHotelname());
						starRb.setRating(hotel.getRank());
						starTv.setText(hotel.getRank() + "");
						addressTv.setText(hotel.getAddress());
						roomsList = hotel.getRoomitem();
						if (roomsList != null && roomsList.size() > 0) {
							roomLine.setVisibility(View.VISIBLE);
							roomLine2.setVisibility(View.VISIBLE);
							// Example: with five rooms, the list shows rooms 0 to 2 through
							// subList and the bar reads "查看全部5房型". With three or fewer rooms, the
							// bar keeps its layout state and every room is listed.
							if (roomsList.size() > 3) {
								hAdapter = new HotelsRoomsAdapter(
										HotelsDetailActivity.this,
										roomsList.subList(0, 3), hotel);
								roomAllRl.setVisibility(View.VISIBLE);
								roomAllLine.setVisibility(View.VISIBLE);
								roomAllTv.setText("查看全部" + roomsList.size() + "房型");
							} else {
								hAdapter = new HotelsRoomsAdapter(
										HotelsDetailActivity.this, roomsList,
										hotel);
							}
							roomsLv.setAdapter(hAdapter);
							hAdapter.notifyDataSetChanged();
						}
						// Only nonempty intro text replaces what the layout puts in serviceTv.
						if (hotel.getHotelintro() != null
								&& !hotel.getHotelintro().equals("")
								&& hotel.getHotelintro().length() > 0) {
							serviceTv.setText(hotel.getHotelintro());
						}
						// Example: haoping 95 and zongping 120 show as "95%" and "120人评论".
						percentTv.setText(hotel.getHaoping() + "%");
						numTv.setText(hotel.getZongping() + "人评论");
					}
					progress.dismiss();
				} catch (Exception e) {
					// 忽略异常
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// 错误处理
				if (error != null) {
					toastUtil.showToast("商品详情获取失败,请查看网络是否畅通！");
				}
				progress.dismiss();
			}
		});

		// 将请求加入全局队列中
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);

	}

	/* 获取酒店评论 */
	private void getComments() {
		progress.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				initComments();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	/* 酒店评论接收 */
	private void initComments() {
		// startRow=1 and endRow=3 ask for the first three reviews only. The full list opens in
		// ProductsCommentsActivity from the review bar.
		String url = Constants.HOTEL_COMMENTS_URL + "&hotelid="
				+ hotelid + "&type=&startRow=1&endRow=3";
		Log.i("test", "hotelCommentsUrl==" + url);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil
				.preUrl(url), null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				Type type = new TypeToken<MsgList<Comments>>() {
				}.getType();
				Log.i("test", "hotelCommentsJSONObject==" + response);
				MsgList<Comments> msg = gson.fromJson(response.toString(), type);
				try {
					if (msg.isSuccess()) {
						commentsList = msg.getItems();
						cAdapter = new CommentsAdapter(
								HotelsDetailActivity.this, commentsList, "商品");
						commentsLv.setAdapter(cAdapter);
						cAdapter.notifyDataSetChanged();
					}
					progress.dismiss();
				} catch (Exception e) {
					// 忽略异常
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// 错误处理
				if (error != null) {
					toastUtil.showToast("酒店评价获取失败,请查看网络是否畅通！");
				}
				progress.dismiss();
			}
		});

		// 将请求加入全局队列中
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);

	}

	// 初始化日期选择
	private void date() {
		// This method reads the keys dateIn and dateOut from the "date" preferences, but this
		// class never writes them. A missing key yields the empty-string default.
		inday = sp.getString("dateIn", "");
		outday = sp.getString("dateOut", "");
		// An empty stored value falls back to today for check-in and, below, to Tomorrow's result
		// for check-out, so both labels always get a date.
		if (inday.equals("") || inday == null || inday.length() <= 0) {
			inday = nowday;
		}
		if (outday.equals("") || outday == null || outday.length() <= 0) {
			Tomorrow t = new Tomorrow();
			outday = t.tomorrow();
		}

		if (!"".equals(inday)) {
			SpannableStringBuilder style = SpanBuilderText.change(this,
					R.color.black, inday + " 入住",
					Typeface.BOLD,
					HotelsDetailActivity.this.getResources().getInteger(
							R.integer.hotel_detail_date_textsize),
					0, 3);
			checkDayTv.setText(style);
		}

		if (!"".equals(outday)) {
			SpannableStringBuilder style = SpanBuilderText.change(this,
					R.color.black, outday + " 离店",
					Typeface.BOLD,
					HotelsDetailActivity.this.getResources().getInteger(
							R.integer.hotel_detail_date_textsize),
					0, 3);
			leaveDayTv.setText(style);
		}
		// Example: dates three days apart differ by 3 × 86,400,000 ms, which gives "共3晚". Integer
		// division drops any partial day. If either string fails to parse, day stays 0 and the
		// text reads "共0晚".
		SimpleDateFormat myFormatter = new SimpleDateFormat("yyyy-MM-dd");
		long day = 0;
		try {
			Date date = myFormatter.parse(outday);
			Date mydate = myFormatter.parse(inday);
			day = (date.getTime() - mydate.getTime()) / (24 * 60 * 60 * 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
		daysTv.setText("共" + day + "晚");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Running date() here rather than only in onCreate redraws the dates each time the screen
		// comes back, such as after HotelsDateActivity closes.
		date();
	}
}
