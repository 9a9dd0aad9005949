/*
 * Shows a full-screen popup under an anchor view and wires it up according to a type string. For
 * the two category types it fills three cascading ListViews from the server with Volley and Gson:
 * each level's response builds an adapter and requests the next level for the preselected row, and
 * a tap on a row requests the level below it. For the screening and hotel types it only hooks an
 * OK button, which may save a min/max range to preferences. The paths that finish a choice save
 * values to preferences, send a "PopWindow" broadcast and dismiss. The item lists, adapters and
 * the tapped indexes are fields shared by all the nested callbacks.
 */
package com.velralio.unitgroup.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.CategoryDetail;
import com.velralio.unitgroup.home.adapter.CategralItemAdapter;
import com.velralio.unitgroup.util.CategralMenuViewOnSelectListener;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.VolleyUtil;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds one PopupWindow and the category state behind it; the same instance is reused, so a second
 * showWindow call reuses the window it created before.
 */
public class PopWindow {

	private Activity activity;
	/**
	 * Each of these three lists is replaced by the Gson result when its level's response arrives,
	 * and the new list is what that level's adapter holds.
	 */
	private List<CategoryDetail> thirdItem = new ArrayList<CategoryDetail>();
	private List<CategoryDetail> secondItem = new ArrayList<CategoryDetail>();
	private List<CategoryDetail> firstItem = new ArrayList<CategoryDetail>();
	// 分类
	private CategralMenuViewOnSelectListener mOnSelectListener;

	// 窗口
	private PopupWindow popupWindow;
	// 分类列表
	private ListView firstMenuListView,secondMenuListView,thirdMenuListView;
	/**
	 * Each adapter is rebuilt and set on its ListView every time a response for its level arrives.
	 */
	private CategralItemAdapter firstMenuListViewAdapter,secondMenuListViewAdapter,thirdMenuListViewAdapter;
	
	/**
	 * Nothing changes firstPosition, secondPosition or thirdPosition, so they stay 0.
	 * The entertainment lists and setDefaultSelect read them.
	 */
	private int firstPosition = 0;
	/**
	 * first and second hold the last tapped row indexes. first starts at the row the first level
	 * opens with (selectedFirst) and picks the title and typeid saved when a product third item is
	 * tapped.
	 */
	private int first, second, third;
	private int selectedFirst;
	
	private int secondPosition = 0;
	private int selectedSecond;
	
	private int thirdPosition = 0;
	/**
	 * Built once in the constructor and passed to Gson so that the "items" JSON array is read as a
	 * List of CategoryDetail.
	 */
	private Type categoryDetailType;
	
	/**
	 * selectedFirst and selectedSecond are row indexes to preselect once the lists load; if one is
	 * past the end of the fetched list, get throws inside the try and handling of that response
	 * stops there.
	 */
	public PopWindow(Activity activity,List<CategoryDetail> firstItem,int selectedFirst,int selectedSecond) {
		super();
		categoryDetailType = new TypeToken<List<CategoryDetail>>() {}.getType();
		this.activity = activity;
		this.firstItem = firstItem;
		this.selectedFirst = selectedFirst;
		this.first = selectedFirst;
		this.selectedSecond = selectedSecond;
	}


	/**
	 * popupWindow is created lazily by showWindow, so this guards calls made before the first
	 * show.
	 */
	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}
	/**
	 * view must contain the ids used by the chosen branch; a type that matches no branch still
	 * shows view, with only the backdrop tap to close it. ll is the backdrop area, and tapping it
	 * dismisses.
	 */
	public void showWindow(View view, LinearLayout ll, View locationView,String type) {
		if (type.equals("product_categral")) {
			firstMenuListView = (ListView)view.findViewById(R.id.categral_first_lv);
			secondMenuListView = (ListView)view.findViewById(R.id.categral_second_lv);
			thirdMenuListView = (ListView)view.findViewById(R.id.categral_third_lv);
			initDatas();
		}
		else if (type.equals("entertainment_categral")) {
			firstMenuListView = (ListView)view.findViewById(R.id.categral_first_lv);
			secondMenuListView = (ListView)view.findViewById(R.id.categral_second_lv);
			thirdMenuListView = (ListView)view.findViewById(R.id.categral_third_lv);
			getEntertainmentCategory();
		}
		else if (type.equals("product_screening")) {
			final EditText minEt = (EditText)view.findViewById(R.id.product_pop_screening_price_min_et);
			final EditText maxEt = (EditText)view.findViewById(R.id.product_pop_screening_price_max_et);
			Button btn = (Button)view.findViewById(R.id.product_pop_screening_ok_btn);
			// Reads both fields at tap time, saves them under the keys "mix" and "max",
			// broadcasts, then closes; the broadcast carries no extras, so receivers get the
			// values from preferences.
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i("test", "测试2222===");
					String min = minEt.getText().toString();
					String max = maxEt.getText().toString();
					PreferenceUtils.setPrefString(activity,"mix" , min);
					PreferenceUtils.setPrefString(activity,"max" , max);
					sendBroadCast();
					dismiss();
				}
			});
		}
		else if (type.equals("hotel_area")) {
			Button btn = (Button)view.findViewById(R.id.hotel_pop_area_ok_btn);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendBroadCast();
					dismiss();
				}
			});
		}
		else if (type.equals("hotel_screening")) {
			Button btn = (Button)view.findViewById(R.id.hotel_pop_screening_ok_btn);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendBroadCast();
					dismiss();
				}
			});
		}
		else if (type.equals("integral_screening")) {
			TextView sectionTv = (TextView)view.findViewById(R.id.product_pop_screening_section_tv);
			final EditText minEt = (EditText)view.findViewById(R.id.product_pop_screening_price_min_et);
			final EditText maxEt = (EditText)view.findViewById(R.id.product_pop_screening_price_max_et);
			Button btn = (Button)view.findViewById(R.id.product_pop_screening_ok_btn);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String min = minEt.getText().toString();
					String max = maxEt.getText().toString();
					PreferenceUtils.setPrefString(activity,"mix" , min);
					PreferenceUtils.setPrefString(activity,"max" , max);
					sendBroadCast();
					dismiss();
				}
			});
			// Reuses the product screening layout ids and only relabels the range caption for
			// points.
			sectionTv.setText("积分区间(分)");
		}
		ll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		// Created once and kept, so dismiss and later shows act on the same window.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(activity);
		}

		// Focusable and outside-touchable let a tap outside the content or the back key close the
		// window.
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setContentView(view);
		// MATCH_PARENT for both sizes lets the window fill the space below the anchor, and the
		// translucent background dims what lies beneath it.
		popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#30000000")));
		popupWindow.showAsDropDown(locationView, 0, 0);
		// Applies the settings made above to the window that is now showing.
		popupWindow.update();
	}
	
	/**
	 * The intent has only the action "PopWindow"; every result is passed through preferences
	 * written before this call.
	 */
	public void sendBroadCast(){
		Intent intent = new Intent("PopWindow");
		activity.sendBroadcast(intent);
	}

	
	// 一级分类
	private void initDatas() {
		// pid=0 asks for the top level; lower levels pass the parent row's typeid as pid.
		String goodCategralUrl = Constants.GOOD_CATEGORY_URL + "&pid=0";
		Log.i("test", "goodCategralUrl==" + goodCategralUrl);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(goodCategralUrl),null, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject arg0) {
				try {
					Log.i("test", "JSONObject==" + arg0);
					Gson gson = new Gson();
					// Boolean.valueOf is true only for the text "true" in any case, so any other
					// "success" value leaves the lists and the views as they were.
					if (Boolean.valueOf(arg0.getString("success"))) {
						String result = arg0.getString("items");
						Log.i("test", "result==" + result);
						firstItem = gson.fromJson(result, categoryDetailType);
						firstMenuListViewAdapter = new CategralItemAdapter(activity, firstItem,R.drawable.choose_item_selected,R.drawable.choose_eara_item_selector);
						firstMenuListViewAdapter.setTextSize(17);
						// The preselection is set without a notify because the adapter is attached
						// to the ListView only on the next line.
						firstMenuListViewAdapter.setSelectedPositionNoNotify(selectedFirst, firstItem);
						firstMenuListView.setAdapter(firstMenuListViewAdapter);
						firstMenuListViewAdapter.setOnItemClickListener(new CategralItemAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(View v, int position) {
								// Records the tapped row for the title and typeid saved later, and
								// requests that row's children for the second column.
								first = position;
								secondItem.clear();
								secondItem = getSecondItem(firstItem.get(position).getTypeid());
								if (secondItem != null) {
									Log.i("test", "" + secondItem.size());
								}
							}
				        });
						// Loads the second level for the preselected first row right away, so the
						// second column fills without a tap.
						secondItem = getSecondItem(firstItem.get(selectedFirst).getTypeid());
					}
				} catch (Exception e) {
				}
			}
		},new Response.ErrorListener() {
			public void onErrorResponse(VolleyError arg0) {
			}
		});
		request.setTag(this);
		VolleyUtil.getQueue(activity).add(request);
	}
	
	// 二级分类
	private List<CategoryDetail> initDatas2(final int pid) {
		// getSecondItem returns whatever secondItem holds when the request is queued; this
		// callback later replaces secondItem with the fetched list.
		String goodCategralUrl = Constants.GOOD_CATEGORY_URL + "&pid="+pid;
		Log.i("test", "goodCategralUrl2==" + goodCategralUrl);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(goodCategralUrl),null, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject arg0) {
				try {
					Log.i("test", "JSONObject2==" + arg0);
					Gson gson = new Gson();
					if (Boolean.valueOf(arg0.getString("success"))) {
						String result = arg0.getString("items");
						Log.i("test", "result2==" + result);
						secondItem = gson.fromJson(result, categoryDetailType);
						// Puts an extra row labelled "all", built from the parent pid, in front of
						// the fetched rows. Example: a parent with 3 children gives 4 rows, and
						// row 0 stands for the whole parent, which is why row 0 never loads a
						// third level.
						secondItem.add(0, new CategoryDetail(pid,"全部",null));
						secondMenuListViewAdapter = new CategralItemAdapter(activity, secondItem,R.drawable.choose_item_selected,R.drawable.choose_eara_item_selector);
						secondMenuListViewAdapter.setTextSize(15);
						secondMenuListViewAdapter.setSelectedPositionNoNotify(selectedSecond, secondItem);
						secondMenuListView.setAdapter(secondMenuListViewAdapter);
						secondMenuListViewAdapter.setOnItemClickListener(new CategralItemAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(View v, int position) {
								second = position;
								thirdItem.clear();
								// Row 0 is the "all" row, so only rows from 1 on request a third
								// level; for row 0 the third list is just cleared.
								if (position != 0) {
									thirdItem = getThirdItem(secondItem.get(position).getTypeid());
								}
							}
				        });
						// Same rule for the preselected second row: index 0 clears the third list
						// instead of requesting it.
						if (selectedSecond != 0) {
							thirdItem = getThirdItem(secondItem.get(selectedSecond).getTypeid());
						}
						else {
							thirdItem.clear();
						}
					}
				} catch (Exception e) {
				}
			}
		},new Response.ErrorListener() {
			public void onErrorResponse(VolleyError arg0) {
			}
		});
		request.setTag(this);
		VolleyUtil.getQueue(activity).add(request);
		return secondItem;
	}
	
	// 三级分类
	private List<CategoryDetail> initDatas3(final int pid) {
		String goodCategralUrl = Constants.GOOD_CATEGORY_URL + "&pid="+pid;
		Log.i("test", "goodCategralUrl3==" + goodCategralUrl);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(goodCategralUrl),null, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject arg0) {
				try {
					Log.i("test", "JSONObject3==" + arg0);
					Gson gson = new Gson();
					if (Boolean.valueOf(arg0.getString("success"))) {
						String result = arg0.getString("items");
						Log.i("test", "result3==" + result);
						thirdItem = gson.fromJson(result, categoryDetailType);
						// The third level uses other drawables and sets no preselection.
						thirdMenuListViewAdapter = new CategralItemAdapter(activity, thirdItem,R.drawable.choose_item_right,R.drawable.choose_plate_item_selector);
						thirdMenuListViewAdapter.setTextSize(13);
						thirdMenuListView.setAdapter(thirdMenuListViewAdapter);
						thirdMenuListViewAdapter.setOnItemClickListener(new CategralItemAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(View view, int position) {
								// Tapping a third-level row ends the product choice: the listener
								// gets the item, the choice is saved to preferences, then the
								// broadcast is sent and the popup closed.
								CategoryDetail c = thirdItem.get(position);
								if (mOnSelectListener != null) {
									mOnSelectListener.getValue(c);
								}
								PreferenceUtils.setPrefString(activity, "title", firstItem.get(first).getTypename());
								// typeid is the tapped first-level row index plus one, not a
								// category id; for example, tapping the third first-level row
								// (index 2) stores "3". categoryid holds the tapped item's own
								// typeid.
								PreferenceUtils.setPrefString(activity, "typeid", first + 1 + "");
								PreferenceUtils.setPrefString(activity, "categoryid", c.getTypeid() + "");
								PreferenceUtils.setPrefString(activity, "key", thirdItem.get(position).getTypename());
								sendBroadCast();
								dismiss();
							}
				        });
					}
				} catch (Exception e) {
				}
			}
		},new Response.ErrorListener() {
			public void onErrorResponse(VolleyError arg0) {
			}
		});
		request.setTag(this);
		VolleyUtil.getQueue(activity).add(request);
		return thirdItem;
	}
	
	/**
	 * Public entry points that just forward to the request methods; the returned list may be
	 * replaced when the response arrives.
	 */
	public List<CategoryDetail> getSecondItem(int pid) {
		return initDatas2(pid);
	}
	
	public List<CategoryDetail> getThirdItem(int pid) {
		return initDatas3(pid);
	}

	public void setCategralMenuViewOnSelectListener(CategralMenuViewOnSelectListener onSelectListener) {
		mOnSelectListener = onSelectListener;
	}
	
	
	// 娱乐分类
	private void getEntertainmentCategory(){
		// The request is queued from a worker thread that has its own Looper. Looper.loop() does
		// not return until that looper quits, which it is told to do once the request is queued.
		new Thread(new Runnable(){
			public void run() {
				Looper.prepare();
				initEntertainmentCategory();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}
	
	/**
	 * Same flow as the product first level but against the entertainment URL, preselecting
	 * firstPosition instead of selectedFirst. It is called from the worker thread set up in
	 * getEntertainmentCategory.
	 */
	private void initEntertainmentCategory() {
		String firstEntertainmentUrl = Constants.ENTERTAINMENT_CATEGORY_URL + "&pid=0";
		Log.i("test", "firstEntertainmentUrl==" + firstEntertainmentUrl);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(firstEntertainmentUrl),null, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject arg0) {
				try {
					Log.i("test", "JSONObject==" + arg0);
					Gson gson = new Gson();
					if (Boolean.valueOf(arg0.getString("success"))) {
						String result = arg0.getString("items");
						Log.i("test", "result==" + result);
						firstItem = gson.fromJson(result, categoryDetailType);
						firstMenuListViewAdapter = new CategralItemAdapter(activity, firstItem,R.drawable.choose_item_selected,R.drawable.choose_eara_item_selector);
						firstMenuListViewAdapter.setTextSize(17);
						firstMenuListViewAdapter.setSelectedPositionNoNotify(firstPosition, firstItem);
						firstMenuListView.setAdapter(firstMenuListViewAdapter);
						firstMenuListViewAdapter.setOnItemClickListener(new CategralItemAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(View v, int position) {
								first = position;
								secondItem.clear();
								secondItem = getEntertainmentSecondItem(firstItem.get(position).getTypeid());
								if (secondItem != null) {
									Log.i("test", "" + secondItem.size());
								}
							}
				        });
						// Requests the second level for the preselected first row, so the second
						// column fills without a tap.
						secondItem = getEntertainmentSecondItem(firstItem.get(firstPosition).getTypeid());
					}
				} catch (Exception e) {
				}
			}
		},new Response.ErrorListener() {
			public void onErrorResponse(VolleyError arg0) {
			}
		});
		request.setTag(this);
		VolleyUtil.getQueue(activity).add(request);
	}
	
	/**
	 * Unlike the product second level, no "all" row is added, so every row, row 0 included,
	 * requests its own third level.
	 */
	private List<CategoryDetail> initEntertainmentCategory2(final int pcode) {
		String firstEntertainmentUrl = Constants.ENTERTAINMENT_CATEGORY_URL + "&pid="+pcode;
		Log.i("test", "firstEntertainmentUrl2==" + firstEntertainmentUrl);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(firstEntertainmentUrl),null, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject arg0) {
				try {
					Log.i("test", "JSONObject2==" + arg0);
					Gson gson = new Gson();
					if (Boolean.valueOf(arg0.getString("success"))) {
						String result = arg0.getString("items");
						Log.i("test", "result2==" + result);
						secondItem = gson.fromJson(result, categoryDetailType);
						secondMenuListViewAdapter = new CategralItemAdapter(activity, secondItem,R.drawable.choose_item_selected,R.drawable.choose_eara_item_selector);
						secondMenuListViewAdapter.setTextSize(15);
						secondMenuListViewAdapter.setSelectedPositionNoNotify(secondPosition, secondItem);
						secondMenuListView.setAdapter(secondMenuListViewAdapter);
						secondMenuListViewAdapter.setOnItemClickListener(new CategralItemAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(View v, int position) {
								second = position;
								thirdItem.clear();
								thirdItem = getEntertainmentThirdItem(secondItem.get(position).getTypeid());
							}
				        });
						// Loads the third level for the preselected second row right away.
						thirdItem = getEntertainmentThirdItem(secondItem.get(secondPosition).getTypeid());
					}
				} catch (Exception e) {
				}
			}
		},new Response.ErrorListener() {
			public void onErrorResponse(VolleyError arg0) {
			}
		});
		request.setTag(this);
		VolleyUtil.getQueue(activity).add(request);
		return secondItem;
	}
	
	private List<CategoryDetail> initEntertainmentCategory3(final int pcode) {
		String firstEntertainmentUrl = Constants.ENTERTAINMENT_CATEGORY_URL + "&pid="+pcode;
		Log.i("test", "firstEntertainmentUrl3==" + firstEntertainmentUrl);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(firstEntertainmentUrl),null, new Response.Listener<JSONObject>() {
			public void onResponse(JSONObject arg0) {
				try {
					Log.i("test", "JSONObject3==" + arg0);
					Gson gson = new Gson();
					if (Boolean.valueOf(arg0.getString("success"))) {
						String result = arg0.getString("items");
						Log.i("test", "result3==" + result);
						thirdItem = gson.fromJson(result, categoryDetailType);
						thirdMenuListViewAdapter = new CategralItemAdapter(activity, thirdItem,R.drawable.choose_item_right,R.drawable.choose_plate_item_selector);
						thirdMenuListViewAdapter.setTextSize(13);
						thirdMenuListView.setAdapter(thirdMenuListViewAdapter);
						thirdMenuListViewAdapter.setOnItemClickListener(new CategralItemAdapter.OnItemClickListener() {
							@Override
							public void onItemClick(View view, int position) {
								// Entertainment saves only the tapped item's own typeid under
								// "typeid", where the product path saves the first-level index
								// plus one.
								CategoryDetail c = thirdItem.get(position);
								if (mOnSelectListener != null) {
									mOnSelectListener.getValue(c);
								}
								PreferenceUtils.setPrefString(activity, "typeid", c.getTypeid() + "");
								sendBroadCast();
								dismiss();
							}
				        });
					}
				} catch (Exception e) {
				}
			}
		},new Response.ErrorListener() {
			public void onErrorResponse(VolleyError arg0) {
			}
		});
		request.setTag(this);
		VolleyUtil.getQueue(activity).add(request);
		return thirdItem;
	}
	
	/**
	 * Public forwarders for the entertainment levels; the returned list is the field's value when
	 * the request is queued.
	 */
	public List<CategoryDetail> getEntertainmentSecondItem(int pcode) {
		return initEntertainmentCategory2(pcode);
	}
	
	public List<CategoryDetail> getEntertainmentThirdItem(int pcode) {
		return initEntertainmentCategory3(pcode);
	}

	
	/**
	 * Needs the three ListViews that the category branches of showWindow look up; before that they
	 * are null and this call throws.
	 */
	public void setDefaultSelect() {
		firstMenuListView.setSelection(firstPosition);
		secondMenuListView.setSelection(secondPosition);
		thirdMenuListView.setSelection(thirdPosition);
	}

}
