/*
 * Lets the user pick a province, then a city, then a district from three ListViews. onCreate finds
 * the views, then getDatas fetches provinces with Volley from a short worker thread. Each
 * successful response builds that level's adapter and at once requests the next level for the
 * default position: provinces load cities, and cities load districts. Tapping a province or city
 * requests the next level again. Tapping a district sends back the three names and a combined code
 * with result code 100 and closes the screen. The fields first and second hold the chosen province
 * and city indexes; they must match the current menuItem and secondItem when the result is built.
 */
package com.velralio.unitgroup.shopping.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Area;
import com.velralio.unitgroup.shopping.adapter.AreaItemAdapter;
import com.velralio.unitgroup.util.CascadingMenuViewOnSelectListener;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AreaActivity extends Activity {
	private AreaItemAdapter firstMenuListViewAdapter;  // 省适配
	private AreaItemAdapter secondMenuListViewAdapter;  // 市适配
	private AreaItemAdapter thirdMenuListViewAdapter;  // 县适配
	private ListView firstMenuListView;   // 省
	private ListView secondMenuListView;   // 市
	private ListView thirdMenuListView;   // 县
	private MyProgressDialog progress;

	private ArrayList<Area> menuItem;   // 省列表
	private ArrayList<Area> thirdItem = new ArrayList<Area>();  // 县列表
	private ArrayList<Area> secondItem = new ArrayList<Area>(); // 市列表


	/**
	 * The Position fields are starting selections and are never changed, so the default city and
	 * district come from index 0.
	 */
	private int firstPosition = 0;
	/**
	 * Set by the province tap and read when the district tap builds the result.
	 */
	private int first = 0; // 省的选择下标
	private int secondPosition = 0;
	private int second = 0; // 市的选择下标
	private int thirdPosition = 0;
	private int third = 0; // 县的选择下标

	/**
	 * Optional; the district tap passes the chosen Area to it only when one has been set.
	 */
	private CascadingMenuViewOnSelectListener mOnSelectListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_area);
		
		TitleBarStyle.setStyle(this, View.VISIBLE, "城市选择", null);

		// Must run before getDatas, because the responses use the progress dialog and the
		// ListViews found here.
		AreaActivity.this.initViews();
		getDatas();
	}
	
	private void initViews() {
		progress = new MyProgressDialog(this);
		
		firstMenuListView = (ListView) findViewById(R.id.area_province_lv);
		secondMenuListView = (ListView) findViewById(R.id.area_city_lv);
		thirdMenuListView = (ListView) findViewById(R.id.area_district_lv);
	}
	
	/**
	 * The progress dialog is shown first and dismissed by the province response or its error. The
	 * worker thread gets its own Looper, which quits once the request is queued, so the thread
	 * ends there.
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
	 * 初始化数据
	 */
	@SuppressWarnings("unchecked")
	private void initDatas() {
		// pid=0 fetches the top-level province list; child levels pass the parent's zipcode as
		// pid.
		String areaProvinceUrl = Constants.AREA_URL + "&pid=0";
		Log.i("test", "areaProvinceUrl==" + areaProvinceUrl);
		
		JsonObjectRequest areaProvinceRequest = new JsonObjectRequest(StringUtil.preUrl(areaProvinceUrl)
				, null, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						Type areaType = new TypeToken<List<Area>>() {
						}.getType();
						try {
							Log.i("test", "JSONObject==" + response);
							
							Gson gson = new Gson();
							
							// Boolean.valueOf is true only for the text "true" in any case; any
							// other value skips the binding but still dismisses the dialog.
							if (Boolean.valueOf(response.getString("success"))) {
								String result =  response.getString("items");
								
								Log.i("test", "result==" + result);
								
								// Replaces the province list; later taps and the result read from
								// this new list.
								menuItem = gson.fromJson(result, areaType);
								
								firstMenuListViewAdapter = new AreaItemAdapter(getApplicationContext(), menuItem, R.drawable.choose_item_selected,R.drawable.choose_eara_item_selector);
								firstMenuListViewAdapter.setTextSize(17);
								firstMenuListViewAdapter.setSelectedPositionNoNotify(firstPosition,menuItem);
								firstMenuListView.setAdapter(firstMenuListViewAdapter);
								firstMenuListViewAdapter.setOnItemClickListener(new AreaItemAdapter.OnItemClickListener() {
											@Override
											public void onItemClick(View view,int position) {
												first = position; // 选择省第一
												second = 0; // the new province's cities start at city 0
												secondItem.clear();
												// initDatas2 returns the field as it is when the
												// request is queued, which is the list just cleared;
												// the real cities are assigned only in its response.
												secondItem = getSecondItem(menuItem.get(position).getZipcode());
												if (secondItem != null) Log.i("test", "" + secondItem.size());
												
											}
										});
								// Loads the cities of the default province, and that response in
								// turn loads the districts.
								secondItem = getSecondItem(menuItem.get(firstPosition).getZipcode());
							}
							// 停止
							progress.dismiss();
						} catch (Exception e) {
							// A missing key or parse failure still dismisses the dialog so it does
							// not stay up.
							progress.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {
						// A network error only closes the dialog; the province list stays empty.
						progress.dismiss();
					}
				});
		// Tags the request with this activity so the queue can cancel it by that tag.
		areaProvinceRequest.setTag(AreaActivity.this);
		// Access the RequestQueue through VolleyUtil.
		VolleyUtil.getQueue(AreaActivity.this).add(areaProvinceRequest);
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Area> initDatas2(String pcode) {
		String areaCityUrl = Constants.AREA_URL + "&pid=" + pcode;
		Log.i("test", "areaCityUrl2==" + areaCityUrl);
		
		JsonObjectRequest areaCityRequest = new JsonObjectRequest(StringUtil.preUrl(areaCityUrl)
				, null, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						Type areaType = new TypeToken<List<Area>>() {
						}.getType();
						try {
							Log.i("test", "JSONObject2==" + response);
							
							Gson gson = new Gson();
							
							if (Boolean.valueOf(response.getString("success"))) {
								String result = response.getString("items");
								
								Log.i("test", "result2==" + result);
								
								// A new list object replaces secondItem, so the city indexes point
								// into it from now on.
								secondItem = gson.fromJson(result, areaType);
								
								secondMenuListViewAdapter = new AreaItemAdapter(getApplicationContext(), secondItem, R.drawable.choose_item_selected,R.drawable.choose_eara_item_selector);
								secondMenuListViewAdapter.setTextSize(15);
								secondMenuListViewAdapter.setSelectedPositionNoNotify(secondPosition, secondItem);
								secondMenuListView.setAdapter(secondMenuListViewAdapter);
								secondMenuListViewAdapter.setOnItemClickListener(new AreaItemAdapter.OnItemClickListener(){
											@Override
											public void onItemClick(View view,
													int position) {
												second = position; // 选择市第一
												thirdItem.clear();
												thirdItem = getThirdItem(secondItem.get(position).getZipcode());
												
											}
										});
								// Loads the districts of the default city as soon as the cities
								// arrive.
								thirdItem  = getThirdItem(secondItem.get(secondPosition).getZipcode());
							}
						} catch (Exception e) {

						}
					}
				}, new Response.ErrorListener() {
					// City-level failures are ignored without feedback.
					public void onErrorResponse(VolleyError arg0) {

					}
				});
		areaCityRequest.setTag(this);
		// Access the RequestQueue through VolleyUtil.
		VolleyUtil.getQueue(this).add(areaCityRequest);
		// Returns before the response, so the caller gets the list as it was when the request was
		// queued.
		return secondItem;
		
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Area> initDatas3(String pcode) {
		String areaDistirctUrl = Constants.AREA_URL + "&pid=" + pcode;
		Log.i("test", "areaDistirctUrl3==" + areaDistirctUrl);
		
		JsonObjectRequest areaDistrictRequest = new JsonObjectRequest(StringUtil.preUrl(areaDistirctUrl)
				, null, new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject response) {
						Type areaType = new TypeToken<List<Area>>() {
						}.getType();
						try {
							Log.i("test", "JSONObject3==" + response);
							
							Gson gson = new Gson();
							
							if (Boolean.valueOf(response.getString("success"))) {
								String result = response.getString("items");
								
								Log.i("test", "result3==" + result);
								
								thirdItem = gson.fromJson(result, areaType);
								
								// Districts use different selection drawables from the two upper
								// levels.
								thirdMenuListViewAdapter = new AreaItemAdapter(getApplicationContext(), thirdItem, R.drawable.choose_item_right,R.drawable.choose_plate_item_selector);
								thirdMenuListViewAdapter.setTextSize(13);
								thirdMenuListView.setAdapter(thirdMenuListViewAdapter);
								thirdMenuListViewAdapter.setOnItemClickListener(new AreaItemAdapter.OnItemClickListener()
											{
											@Override
											public void onItemClick(View view,int position) {
												// Read from the current thirdItem, which the latest
												// district response replaced.
												Area value = thirdItem.get(position);
												if (mOnSelectListener != null) {
													mOnSelectListener.getValue(value);}
												Log.e("test", menuItem.get(first).getAreaname()+"--"+secondItem.get(second).getAreaname()+"--"+value.getAreaname());
												Log.e("test", menuItem.get(first).getZipcode()+"--"+secondItem.get(second).getZipcode()+"--"+value.getZipcode());
												
												Intent intent = new Intent();
												intent.putExtra("provinceName", menuItem.get(first).getAreaname());
												intent.putExtra("cityName", secondItem.get(second).getAreaname());
												intent.putExtra("districtName", value.getAreaname());
												// The code joins the three zipcodes as text, e.g.
												// "11", "01" and "05" give "110105".
												intent.putExtra("code", menuItem.get(first).getZipcode() + secondItem.get(second).getZipcode() + value.getZipcode());
												// The caller must check for result code 100 to read
												// these extras.
												setResult(100, intent);
												finish();
											}
										});
							}
						} catch (Exception e) {

						}
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(VolleyError arg0) {

					}
				});
		areaDistrictRequest.setTag(this);
		// Access the RequestQueue through VolleyUtil.
		VolleyUtil.getQueue(this).add(areaDistrictRequest);
		// Like initDatas2, returns the field before the response replaces it.
		return thirdItem;
		
	}

	/**
	 * 获取选中的二级条目
	 * 
	 * @param pcode
	 *            选中的一级条目的编码
	 */
	public ArrayList<Area> getSecondItem(String pcode) {
		// A thin wrapper: the city list it returns is whatever secondItem holds when the request
		// is queued.
		return initDatas2(pcode);
	}

	/**
	 * 获取选中的三级条目
	 * 
	 * @param pcode
	 *            选中的二级条目的编码
	 */
	public ArrayList<Area> getThirdItem(String pcode) {
		// A thin wrapper: the district list it returns is whatever thirdItem holds when the
		// request is queued.
		return initDatas3(pcode);
	}

	public void setDefaultSelect() {
		// Scrolls each level to its starting position; the ListViews must already be set by
		// initViews.
		firstMenuListView.setSelection(firstPosition);
		secondMenuListView.setSelection(secondPosition);
		thirdMenuListView.setSelection(thirdPosition);
	}

	public void setCascadingMenuViewOnSelectListener(
			CascadingMenuViewOnSelectListener onSelectListener) {
		// Passing null stops the district tap from reporting to a listener; it still returns the
		// result.
		mOnSelectListener = onSelectListener;
	}

}
