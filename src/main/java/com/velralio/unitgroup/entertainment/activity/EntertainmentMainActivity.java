/*
 * Shows a pull-to-refresh list of entertainment venues from a server, filtered by district, type
 * and price range and sorted by price. onCreate clears the stored filter preferences, builds the
 * views, loads the district list on a new thread and registers two receivers. The location
 * receiver stores coordinates and loads the list with mode 0. The filter receiver reads typeid,
 * mix, max and area from preferences, turns the area index into a district zipcode and reloads.
 * Every load goes through getEntertainmentList, which builds a query URL from the shared filter
 * fields and gives a new DataSource to the MVC helper.
 */
package com.velralio.unitgroup.entertainment.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entertainment.adapter.EntertainmentAdapter;
import com.velralio.unitgroup.entity.Area;
import com.velralio.unitgroup.entity.Entertainment;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.velralio.unitgroup.hotels.adapter.HotelsScreeningAdapter;
import com.velralio.unitgroup.util.DataSource;
import com.velralio.unitgroup.util.Location;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.PopWindow;
import com.velralio.unitgroup.view.TitleBarStyle;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EntertainmentMainActivity extends Activity implements View.OnClickListener {
	private RadioButton allRb, positionRb, priceRb, screeningRb;
	private PopWindow popWindow;
	private View mMenuView1, mMenuView2, mMenuView3;
	private EntertainmentAdapter eAdapter;
	private HotelsScreeningAdapter hsAdapter;
	/**
	 * Districts returned by the area request. Entry i here is entry i+1 of districtList and
	 * matches a stored area value of i+1, because position 0 is the whole city.
	 */
	private List<Area> areaList = new ArrayList<Area>();
	private List<String> districtList;
	/**
	 * Selected district position read from the "area" preference; 0 means the whole city.
	 */
	private int area = 0;
	/**
	 * order switches between priceasc and pricedesc. areaCode starts non-empty, but onCreate
	 * empties it, so the first query covers the whole city.
	 */
	private String order = "priceasc", areaCode = "350100";
	private Boolean priceState = false;
	/**
	 * Filter values copied from preferences by the filter receiver. Empty strings are sent as
	 * empty query parameters.
	 */
	private String min = "", max = "", typeid = "";
	/**
	 * After each load this points at the adapter's data, so item clicks can look up the tapped
	 * venue by position.
	 */
	private List<Entertainment> list = new ArrayList<Entertainment>();
	private LinearLayout categralLl, areaLl, allLl;
	private GridView areaGv;
	private ToastUtil toastUtil;
	private ListView lv;
	private DataSource<Entertainment> dataSource;
	private MVCHelper<List<Entertainment>> listViewHelper;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Set only by the location receiver. Until then they are null, and string concatenation puts
	 * the text null into the query.
	 */
	private String longitude, latitude;
	private Location location;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(getWindow().FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_entertainment_main);
		TitleBarStyle.setStyle(this, View.VISIBLE, "休闲娱乐", "");
		toastUtil = new ToastUtil(this);
		location = new Location(this);
		location.requestLocationInfo();
		// Clearing these keys makes the filter receiver start with no type and no price range. mix
		// is the key read back as the minimum price.
		PreferenceUtils.setPrefString(getApplicationContext(), "key", "");
		PreferenceUtils.setPrefString(getApplicationContext(), "mix", "");
		PreferenceUtils.setPrefString(getApplicationContext(), "max", "");
		PreferenceUtils.setPrefString(getApplicationContext(), "typeid", "");
		areaCode = "";
		initViews();
		setOnClicks();
		getAreas();
		IntentFilter filter = new IntentFilter("PopWindow");
		// Both receivers are unregistered in onDestroy, so these registrations must stay paired
		// with it.
		registerReceiver(broadcastReceiver, filter);
		IntentFilter filter2 = new IntentFilter("MyApplication");
		registerReceiver(broadcastReceiver2, filter2);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(broadcastReceiver2);
		// Releases the refresh helper built in initViews.
		listViewHelper.destory();
	}

	public void title_right(View view) {
	}

	private void initViews() {
		allRb = (RadioButton) findViewById(R.id.entertainment_tab_all);
		positionRb = (RadioButton) findViewById(R.id.entertainment_tab_position);
		priceRb = (RadioButton) findViewById(R.id.entertainment_tab_price);
		screeningRb = (RadioButton) findViewById(R.id.entertainment_tab_screening);
		// The three popup bodies are inflated without a parent and kept for reuse. Each tab click
		// shows one of them in the shared PopWindow.
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView1 = inflater.inflate(R.layout.layout_product_pop_categral,
				null);
		categralLl = (LinearLayout) mMenuView1
				.findViewById(R.id.product_pop_categral_ll);

		mMenuView2 = inflater.inflate(R.layout.layout_hotel_pop_area, null);
		areaLl = (LinearLayout) mMenuView2.findViewById(R.id.hotel_pop_area_ll);
		areaGv = (GridView) mMenuView2.findViewById(R.id.area_gv);

		mMenuView3 = inflater.inflate(R.layout.layout_product_pop_screening,
				null);
		allLl = (LinearLayout) mMenuView3
				.findViewById(R.id.product_pop_screening_ll);

		lv = (ListView) findViewById(R.id.entertainment_lv);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.entertainment_swipeRefreshLayout);
		listViewHelper = new MVCSwipeRefreshHelper<List<Entertainment>>(
				swipeRefreshLayout);

		eAdapter = new EntertainmentAdapter(this);

		// The tab starts on the whole-city label, which matches area 0.
		positionRb.setText("福州市");
	}

	private void setOnClicks() {
		allRb.setOnClickListener(this);
		positionRb.setOnClickListener(this);
		priceRb.setOnClickListener(this);
		screeningRb.setOnClickListener(this);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes list, which getEntertainmentList keeps pointing at the adapter
				// data.
				Intent intent = new Intent(EntertainmentMainActivity.this,
						EntertainmentDetailActivity.class);
				intent.putExtra("title", list.get(position)
						.getEntertainmentname());
				intent.putExtra("entertainmentid", list.get(position)
						.getEntertainmentid());
				startActivity(intent);
			}
		});
	}

	// 点击事件监听
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.entertainment_tab_all: // 全部分类
			// One PopWindow is created on first use and shared by all three popup tabs. Later
			// clicks reuse it with a different view and tag.
			if (popWindow == null) {
				popWindow = new PopWindow(this, null, 0, 0);
				popWindow.showWindow(mMenuView1, categralLl,
						findViewById(R.id.entertainment_main_rg),
						"entertainment_categral");
			} else {
				popWindow.showWindow(mMenuView1, categralLl,
						findViewById(R.id.entertainment_main_rg),
						"entertainment_categral");
			}
			break;
		case R.id.entertainment_tab_position:// 地点
			if (popWindow == null) {
				popWindow = new PopWindow(this, null, 0, 0);
				popWindow.showWindow(mMenuView2, areaLl,
						findViewById(R.id.entertainment_main_rg), "hotel_area");
			} else {
				popWindow.showWindow(mMenuView2, areaLl,
						findViewById(R.id.entertainment_main_rg), "hotel_area");
			}
			break;
		case R.id.entertainment_tab_price: // 价格
			// Each click flips the sort and reloads with mode 1. Starting from priceasc, the first
			// click gives pricedesc and the second gives priceasc again.
			priceState = (priceState ? false : true);
			if (priceState) {
				order = "pricedesc";
			} else {
				order = "priceasc";
			}
			getEntertainmentList(1);
			priceRb.setSelected(priceState);
			break;
		case R.id.entertainment_tab_screening: // 筛选
			if (popWindow == null) {
				popWindow = new PopWindow(this, null, 0, 0);
				popWindow.showWindow(mMenuView3, allLl,
						findViewById(R.id.entertainment_main_rg),
						"product_screening");
			} else {
				popWindow.showWindow(mMenuView3, allLl,
						findViewById(R.id.entertainment_main_rg),
						"product_screening");
			}
			break;
		}
	}

	private void getAreas() {
		// Prepares a Looper on a new thread before building the request. quitSafely is called
		// before loop, so loop delivers only messages already due, then returns and the thread
		// ends.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Looper.prepare();
				initAreas();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void initAreas() {
		// pid is fixed to the city code, so the districts listed all belong to that one city.
		String areaUrl = Constants.AREA_URL + "&pid=350100";
		Log.i("test", "areaUrl==" + areaUrl);
		JsonObjectRequest mJsonObjectRequest = new JsonObjectRequest(
				StringUtil.preUrl(areaUrl), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						Type type = new TypeToken<MsgList<Area>>() {
						}.getType();
						Log.i("test", "areaJSONObject=="
								+ jsonObject);
						Gson gson = new Gson();
						MsgList<Area> msgList = gson.fromJson(
								jsonObject.toString(), type);
						try {
							if (msgList.isSuccess()) {
								areaList = msgList.getItems();
								// The whole-city label takes position 0 ahead of the districts.
								// This is why the filter receiver subtracts one from the stored
								// area index.
								districtList = new ArrayList<String>();
								districtList.add("福州市");
								for (Area area : areaList) {
									districtList.add(area.getAreaname());
								}
								hsAdapter = new HotelsScreeningAdapter(
										EntertainmentMainActivity.this,
										districtList, 0, "area");
								areaGv.setAdapter(hsAdapter);
								hsAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (null != error) {
							toastUtil.showToast("地区列表获取失败,请查看网络是否畅通！");
						}
					}
				});
		// Tagging with the activity lets pending requests be cancelled as a group by that tag.
		mJsonObjectRequest.setTag(EntertainmentMainActivity.this);
		VolleyUtil.getQueue(EntertainmentMainActivity.this).add(
				mJsonObjectRequest);
	}

	private void getEntertainmentList(int mode) {
		final Type type = new TypeToken<MsgList<Entertainment>>() {
		}.getType();
		// Every filter field goes into the URL on each call. For example, with the default sort
		// and no filters, the URL has &areaCode=&typeid=&min=&max=&order=priceasc followed by the
		// coordinates.
		final String orderEntertainmentUrl = Constants.ENTERTAINMENT_LIST_URL
				+ "&areaCode=" + areaCode
				+ "&typeid=" + typeid + "&min=" + min + "&max=" + max
				+ "&order=" + order + "&longitude=" + longitude + "&latitude="
				+ latitude;
		dataSource = new DataSource<Entertainment>(this, type,
				orderEntertainmentUrl);
		listViewHelper.setDataSource(dataSource);
		// Mode 0, or a first call with no adapter yet, attaches the adapter. Otherwise the old
		// rows are cleared before refresh, so rows from the previous filter are not shown while
		// the new ones load.
		if (mode == 0 || listViewHelper.getAdapter() == null) {
			listViewHelper.setAdapter(eAdapter);
		} else {
			eAdapter.notifyDataChanged(new ArrayList<Entertainment>(), true);
		}
		listViewHelper.refresh();
		// Keeps the click lookup list in step with the adapter after the data source changes.
		list = eAdapter.getData();

		// Resets the stored area to 0 after each load, so the next filter broadcast reads 0 unless
		// a new value is stored first.
		PreferenceUtils.setPrefInt(this, "area", 0);
	}

	/**
	 * 供筛选使用的广播接收器
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			typeid = PreferenceUtils.getPrefString(getApplicationContext(),
					"typeid", "");
			min = PreferenceUtils.getPrefString(getApplicationContext(), "mix",
					"");
			max = PreferenceUtils.getPrefString(getApplicationContext(), "max",
					"");
			area = PreferenceUtils.getPrefInt(EntertainmentMainActivity.this,
					"area", 0);
			// Area 0 is the whole city and has no area code. Otherwise, area 3 for instance
			// selects areaList.get(2), the third district, and uses its zipcode and name.
			if (area == 0) {
				positionRb.setText("福州市");
				areaCode = "";
			} else {
				areaCode = areaList.get(area - 1).getZipcode();
				positionRb.setText(areaList.get(area - 1).getAreaname());
			}
			getEntertainmentList(1);
		}
	};

	/**
	 * 供定位使用的广播接收器
	 */
	BroadcastReceiver broadcastReceiver2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			// Each location broadcast reloads with mode 0, which reattaches the adapter.
			longitude = intent.getStringExtra("longitude");
			latitude = intent.getStringExtra("latitude");
			getEntertainmentList(0);
		}
	};
}
