/*
 * Shows a hotel list that reloads from a server query built from the selected area, bed type,
 * breakfast type, sort order and coordinates. The area and screening tabs open pop-up pickers, and
 * the sale and price tabs toggle the sort order and reload. A broadcast named PopWindow makes the
 * activity read the area, bed and breakfast indices back from preferences and reload. A broadcast
 * named MyApplication supplies longitude and latitude and reloads with the adapter attached
 * afresh. The area names arrive from a separate request, and their order is what maps a stored
 * area index to a zipcode.
 */
package com.velralio.unitgroup.hotels.activity;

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
import android.view.Window;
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
import com.velralio.unitgroup.entity.Area;
import com.velralio.unitgroup.entity.Hotel;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.velralio.unitgroup.hotels.adapter.HotelsAdapter;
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

public class HotelsMainActivity extends Activity implements View.OnClickListener {

	private RadioButton positionRb, saleRb, priceRb, screeningRb;
	private ListView lv;
	private LinearLayout areaLl, screeningLl;
	private GridView areaGv, bedGv, breakfastGv;

	/**
	 * Selected screening indices read from preferences and sent as cx and zc in the list URL; 0 is
	 * the first option of each picker.
	 */
	private int bedType, breakfastType;
	private Location location;
	/**
	 * Replaced by the adapter's data after each reload, so item clicks look up the tapped hotel by
	 * position.
	 */
	private List<Hotel> list = new ArrayList<Hotel>();
	/**
	 * Areas in server order. The area grid puts the whole-city label first, so grid index n maps
	 * to areaList index n-1.
	 */
	private List<Area> areaList = new ArrayList<Area>();
	private PopWindow popWindow;
	private HotelsAdapter hAdapter;
	private ToastUtil toastUtil;
	/**
	 * Sort key sent as order. The sale and price tabs both overwrite it, so only the last-tapped
	 * tab's ordering applies.
	 */
	private String order = "pricedesc";
	private String areaCode = "";
	/**
	 * Stored area index: 0 means the whole city and no area filter; n selects areaList entry n-1.
	 */
	private int area = 0;

	private SwipeRefreshLayout swipeRefreshLayout;
	private MVCHelper<List<Hotel>> listViewHelper;
	private DataSource<Hotel> dataSource;
	/**
	 * These are null until the MyApplication broadcast arrives, and string concatenation then
	 * writes the text null into the URL.
	 */
	private String latitude, longitude;
	private boolean saleState = false, priceState = false;
	private View mMenuView1, mMenuView2;

	private List<String> districtList, bedList, breakfastList;
	private HotelsScreeningAdapter hsAdapter;

	/**
	 * Reads all three selections from preferences, resolves the area index to a zipcode and label,
	 * and reloads in mode 1, which clears the current rows rather than re-attaching the adapter.
	 * For example, a stored area of 2 uses areaList.get(1).
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			area = PreferenceUtils.getPrefInt(HotelsMainActivity.this, "area",
					0);
			if (area == 0) {
				positionRb.setText("福州市");
				areaCode = "";
			} else {
				areaCode = areaList.get(area - 1).getZipcode();
				positionRb.setText(areaList.get(area - 1).getAreaname());
			}
			bedType = PreferenceUtils.getPrefInt(HotelsMainActivity.this,
					"bed", 0);
			breakfastType = PreferenceUtils.getPrefInt(HotelsMainActivity.this,
					"breakfast", 0);
			getHotelList(1);
		}
	};
	/**
	 * Takes the coordinates from the intent and reloads in mode 0, which sets the adapter on the
	 * helper again.
	 */
	BroadcastReceiver broadcastReceiver2 = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			longitude = intent.getStringExtra("longitude");
			latitude = intent.getStringExtra("latitude");
			getHotelList(0);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_hotels_list);
		TitleBarStyle.setStyle(this, View.VISIBLE, "酒店住宿", "");
		toastUtil = new ToastUtil(this);
		// 获取地理信息
		location = new Location(this);
		location.requestLocationInfo();
		// Resets the three stored selections to 0, so a new screen starts unfiltered and the
		// receiver never reads picks left over from an earlier visit.
		PreferenceUtils.setPrefInt(HotelsMainActivity.this, "area", 0);
		PreferenceUtils.setPrefInt(HotelsMainActivity.this, "bed", 0);
		PreferenceUtils.setPrefInt(HotelsMainActivity.this, "breakfast", 0);
		// Views must exist before getAreas, setAdapters and setOnClicks touch the grids and
		// buttons.
		initViews();
		getAreas();
		setAdapters();
		setOnClicks();

		// The receivers are registered last, so a broadcast reaches them only after the views and
		// adapters exist.
		IntentFilter filter = new IntentFilter("PopWindow");
		registerReceiver(broadcastReceiver, filter);
		IntentFilter filter2 = new IntentFilter("MyApplication");
		registerReceiver(broadcastReceiver2, filter2);
	}

	public void title_right(View v) {
	}

	private void initViews() {
		positionRb = (RadioButton) findViewById(R.id.hotel_restlist_tab_position_rb);
		saleRb = (RadioButton) findViewById(R.id.hotel_restlist_tab_sale_rb);
		priceRb = (RadioButton) findViewById(R.id.hotel_restlist_tab_price_rb);
		screeningRb = (RadioButton) findViewById(R.id.hotel_restlist_tab_screening_rb);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView1 = inflater.inflate(R.layout.layout_hotel_pop_area, null);
		areaLl = (LinearLayout) mMenuView1
				.findViewById(R.id.hotel_pop_area_ll);
		areaGv = (GridView) mMenuView1.findViewById(R.id.area_gv);
		mMenuView2 = inflater.inflate(R.layout.layout_hotel_pop_screening, null);
		screeningLl = (LinearLayout) mMenuView2
				.findViewById(R.id.hotel_pop_screening_ll);
		bedGv = (GridView) mMenuView2.findViewById(R.id.bed_gv);
		breakfastGv = (GridView) mMenuView2.findViewById(R.id.breakfast_gv);

		lv = (ListView) findViewById(R.id.hotel_lv);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.hotel_swipeRefreshLayout);
		// The helper drives swipe-to-refresh and loads data through whichever DataSource
		// getHotelList sets.
		listViewHelper = new MVCSwipeRefreshHelper<List<Hotel>>(
				swipeRefreshLayout);

		hAdapter = new HotelsAdapter(this);

		positionRb.setText("福州市");
	}

	private void getAreas() {
		// Runs initAreas on a new thread that prepares its own Looper. Because quitSafely is
		// called before loop, loop returns once the pending messages are handled, and the thread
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

	/*
	 * 酒店位置
	 */
	@SuppressWarnings("null")
	private void initAreas() {
		// The pid value fixes which areas are requested. The response is parsed into a MsgList of
		// Area with Gson.
		String url = Constants.AREA_URL + "&pid=350100";
		Log.i("test", "areaUrl==" + url);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url),
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						Type areaType = new TypeToken<MsgList<Area>>() {
						}.getType();
						Log.i("test", "areaJSONObject==" + response);
						Gson gson = new Gson();
						MsgList<Area> msgList = gson.fromJson(
								response.toString(), areaType);
						try {
							// On success, the grid shows the whole-city label followed by each
							// area name, which gives the index mapping the PopWindow receiver
							// relies on. Any exception in this block, including one from a null
							// msgList, is swallowed, and areaList and the grid stay as they were.
							if (msgList.isSuccess()) {
								areaList = msgList.getItems();
								districtList = new ArrayList<String>();
								districtList.add("福州市");
								for (Area area : areaList) {
									districtList.add(area.getAreaname());
								}
								// The hsAdapter field is reassigned here and in setAdapters, so it
								// holds only the adapter created last.
								hsAdapter = new HotelsScreeningAdapter(
										HotelsMainActivity.this, districtList,0,"area");
								areaGv.setAdapter(hsAdapter);
								hsAdapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							toastUtil
									.showToast("地区列表获取失败,请查看网络是否畅通！");
						}
					}
				});
		// The tag lets onDestroy cancel this request with cancelAll(this).
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	private void setAdapters() {

		// The labels are fixed. Their positions are the indices stored under bed and breakfast and
		// sent as cx and zc, so reordering them changes what the server receives.
		bedList = new ArrayList<String>();
		bedList.add("不限");
		bedList.add("大床");
		bedList.add("双人床");
		bedList.add("单人床");
		hsAdapter = new HotelsScreeningAdapter(HotelsMainActivity.this, bedList,0,"bed");
		bedGv.setAdapter(hsAdapter);
		hsAdapter.notifyDataSetChanged();

		breakfastList = new ArrayList<String>();
		breakfastList.add("不限");
		breakfastList.add("含早餐");
		breakfastList.add("不含早餐");
		hsAdapter = new HotelsScreeningAdapter(HotelsMainActivity.this,
				breakfastList,0,"breakfast");
		breakfastGv.setAdapter(hsAdapter);
		hsAdapter.notifyDataSetChanged();
	}

	private void setOnClicks() {
		positionRb.setOnClickListener(this);
		saleRb.setOnClickListener(this);
		priceRb.setOnClickListener(this);
		screeningRb.setOnClickListener(this);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(HotelsMainActivity.this,
						HotelsDetailActivity.class);
				// list is the adapter's data captured in getHotelList, so position indexes the
				// hotels the adapter holds.
				intent.putExtra("hotelid", list.get(position).getHotelid());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hotel_restlist_tab_position_rb:
			// Both pop-up tabs share one PopWindow created on first use. Only the content view,
			// the layout and the key string differ between them.
			if (popWindow == null) {
				popWindow = new PopWindow(this, null, 0, 0);
				popWindow.showWindow(mMenuView1, areaLl,
						findViewById(R.id.hotel_res_list_rg), "hotel_area");
			} else {
				popWindow.showWindow(mMenuView1, areaLl,
						findViewById(R.id.hotel_res_list_rg), "hotel_area");
			}
			break;
		case R.id.hotel_restlist_tab_sale_rb:
			// The first tap sets saleState to true and order to stardesc, and the next tap gives
			// starasc. Either way the reload runs in mode 1.
			saleState = saleState ? false : true;
			if (saleState) {
				order = "stardesc";
			} else {
				order = "starasc";
			}
			getHotelList(1);
			saleRb.setSelected(saleState);
			break;
		case R.id.hotel_restlist_tab_price_rb:
			// priceState starts false while order starts as pricedesc, so the first price tap
			// gives pricedesc again and the second gives priceasc.
			priceState = priceState ? false : true;
			if (priceState) {
				order = "pricedesc";
			} else {
				order = "priceasc";
			}
			getHotelList(1);
			priceRb.setSelected(priceState);
			break;
		case R.id.hotel_restlist_tab_screening_rb:
			if (popWindow == null) {
				popWindow = new PopWindow(this, null, 0, 0);
				popWindow.showWindow(mMenuView2, screeningLl,
						findViewById(R.id.hotel_res_list_rg), "hotel_screening");
			} else {
				popWindow.showWindow(mMenuView2, screeningLl,
						findViewById(R.id.hotel_res_list_rg), "hotel_screening");
			}
			break;
		default:
			break;
		}
	}

	/*
	 * 获取酒店列表
	 */
	private void getHotelList(int mode) {
		// Builds the URL from the current filters, gives the helper a new DataSource and
		// refreshes. Mode 0, or a helper with no adapter yet, attaches hAdapter. Any other mode
		// keeps the adapter but empties its data, so stale rows disappear before the new page
		// loads.
		Type type = new TypeToken<MsgList<Hotel>>() {
		}.getType();
		String url = Constants.HOTEL_LIST_URL
				+ "&areaCode=" + areaCode + "&cx=" + bedType + "&zc="
				+ breakfastType + "&order=" + order + "&longitude=" + longitude
				+ "&latitude=" + latitude;
		dataSource = new DataSource<Hotel>(HotelsMainActivity.this, type, url);
		listViewHelper.setDataSource(dataSource);
		if (mode == 0 || listViewHelper.getAdapter() == null) {
			listViewHelper.setAdapter(hAdapter);
		} else {
			hAdapter.notifyDataChanged(new ArrayList<Hotel>(), true);
		}
		listViewHelper.refresh();
		// Re-reads the adapter's data after refresh, so item clicks index into what the adapter
		// holds.
		list = hAdapter.getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Tears down the helper, unregisters both receivers registered in onCreate and cancels the
		// requests tagged with this activity.
		listViewHelper.destory();
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(broadcastReceiver2);
		VolleyUtil.getQueue(this).cancelAll(this);
	}

}
