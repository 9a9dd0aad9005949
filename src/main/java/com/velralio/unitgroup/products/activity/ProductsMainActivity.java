/*
 * Shows a product list for one category, with a rotating advert header, sort tabs and two filter
 * popups. onCreate reads title, first, second and typeid from the launching intent, stores title,
 * typeid and categoryid in preferences, then starts the advert load and the first list load. The
 * sales and price tabs change the order field and reload through getDatas. The category and
 * screening tabs open a PopWindow instead, and a "PopWindow" broadcast makes the receiver copy
 * filter values from preferences into the fields before it reloads the adverts and the list.
 * getDatas builds the request URL from order, categoryid, min and max, gives a new DataSource to
 * the MVC helper, and then clears the key, mix and max preferences.
 */
package com.velralio.unitgroup.products.activity;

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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Advert;
import com.velralio.unitgroup.entity.CategoryDetail;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.velralio.unitgroup.products.adapter.ProductsAdapter;
import com.velralio.unitgroup.util.DataSource;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToolImage;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.ImageCycleView;
import com.velralio.unitgroup.view.ImageCycleView.ImageCycleViewListener;
import com.velralio.unitgroup.view.PopWindow;
import com.velralio.unitgroup.view.TitleBarStyle;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * The activity is its own click listener for the four tabs and the advert close button, and
 * onClick switches on the view id.
 */
public class ProductsMainActivity extends Activity implements OnClickListener {

	private TextView titleTv;
	private RadioButton allRb, salesRb, priceRb, screeningRb;
	private LinearLayout allLl, categralLl;
	private View mMenuView1, mMenuView2;
	private ListView lv;
	private SwipeRefreshLayout swipeRefreshLayout;
	/**
	 * Replaced by pAdapter.getData() after each load. Item clicks index into it with position
	 * minus one because the advert header takes list position 0.
	 */
	private List<Good> list = new ArrayList<Good>();
	/**
	 * priceState starts false, so the first price-tab click flips it to true and sorts by
	 * "pricedesc".
	 */
	private Boolean allState = false, priceState = false;
	/**
	 * The "pricedesc" start value is overwritten with "zonghe" in onCreate before the first load.
	 * min and max are only filled by the broadcast receiver, from the "mix" and "max" preferences.
	 */
	private String order = "pricedesc", key = "", min = "", max = "",
			typeid = "", categoryid = "";
	/**
	 * Each popup is built on its first click and reused afterwards.
	 */
	private PopWindow categralWindow, screeningWindow;
	private List<CategoryDetail> firstItem = new ArrayList<CategoryDetail>();
	private List<Advert> advertList = new ArrayList<Advert>();
	private MVCHelper<List<Good>> listViewHelper;
	private DataSource<Good> dataSource;
	private ProductsAdapter pAdapter;
	private RelativeLayout advRl;
	private View advView;
	private ImageLoader imageLoader;
	private ImageView advDelIv;
	/**
	 * Rebuilt from advertList on each successful advert response, in the same order as the
	 * adverts.
	 */
	private ArrayList<String> advImageUrl = new ArrayList<String>();
	private String title;
	private ImageCycleView advIv;
	/**
	 * Taken from intent extras that default to 0, and passed unchanged to each PopWindow
	 * constructor.
	 */
	private int first, second;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_products_list);

		// Clears filter values left in preferences, so the receiver does not pick up stale values
		// from an earlier screen.
		PreferenceUtils.setPrefString(getApplicationContext(), "key", "");
		PreferenceUtils.setPrefString(getApplicationContext(), "mix", "");
		PreferenceUtils.setPrefString(getApplicationContext(), "max", "");

		title = getIntent().getStringExtra("title");
		first = getIntent().getIntExtra("first", 0);
		second = getIntent().getIntExtra("second", 0);
		// getStringExtra returns null when the extra is absent, and typeid can then stay null.
		typeid = getIntent().getStringExtra("typeid");
		// 设置搜索关键词为标题
		key = title;

		TitleBarStyle.setStyle(this, View.VISIBLE, title, "");

		// initViews must run first, because setOnClicks attaches listeners to the views it looks
		// up.
		initViews();
		setOnClicks();

		// 默认排序，分类取传入的typeid
		order = "zonghe";
		// Concatenating "" turns a null typeid into the text "null". For example, typeid "12"
		// gives categoryid "12".
		categoryid = typeid + "";
		// The "PopWindow" receiver reads title and category from preferences, so the list's own
		// stay in force through a price filter until the category popup stores others.
		PreferenceUtils.setPrefString(getApplicationContext(), "title", title);
		PreferenceUtils.setPrefString(getApplicationContext(), "typeid", typeid);
		PreferenceUtils.setPrefString(getApplicationContext(), "categoryid", categoryid);
		// getAdv works on a background thread, while getDatas(0) attaches the adapter because this
		// is the first load.
		getAdv();
		getDatas(0);

		// Registered after the first load, and unregistered in onDestroy before the helper is
		// destroyed.
		IntentFilter filter = new IntentFilter("PopWindow");
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		listViewHelper.destory();
	}

	public void title_right(View view) {

	}

	private void initViews() {
		imageLoader = ToolImage.initImageLoader(ProductsMainActivity.this);
		titleTv = (TextView) findViewById(R.id.tv_titlebar_title);
		allRb = (RadioButton) findViewById(R.id.product_restlist_tab_all);
		salesRb = (RadioButton) findViewById(R.id.product_restlist_tab_sales);
		priceRb = (RadioButton) findViewById(R.id.product_restlist_tab_price);
		screeningRb = (RadioButton) findViewById(R.id.product_restlist_tab_screening);

		// Both popup content views are inflated once here and passed to showWindow on every later
		// click.
		LayoutInflater inflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		mMenuView1 = inflater.inflate(R.layout.layout_product_pop_categral,
				null);
		categralLl = (LinearLayout) mMenuView1
				.findViewById(R.id.product_pop_categral_ll);
		mMenuView2 = inflater.inflate(R.layout.layout_product_pop_screening,
				null);
		allLl = (LinearLayout) mMenuView2
				.findViewById(R.id.product_pop_screening_ll);

		lv = (ListView) findViewById(R.id.product_lv_pull);
		advView = getLayoutInflater().inflate(R.layout.adv_header, null);
		// Because the header takes position 0 in the ListView, the goods start at position 1.
		lv.addHeaderView(advView);
		advRl = (RelativeLayout) advView.findViewById(R.id.adv_rl);
		advIv = (ImageCycleView) advView.findViewById(R.id.adv_iv);
		advDelIv = (ImageView) advView.findViewById(R.id.adv_del_iv);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.product_swipeRefreshLayout);
		// The helper drives swipe-to-refresh. The adapter is attached later, by getDatas(0).
		listViewHelper = new MVCSwipeRefreshHelper<List<Good>>(
				swipeRefreshLayout);
		
		pAdapter = new ProductsAdapter(this);
	}

	private void setOnClicks() {
		allRb.setOnClickListener(this);
		salesRb.setOnClickListener(this);
		priceRb.setOnClickListener(this);
		screeningRb.setOnClickListener(this);

		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("test", "position==" + position);
				// Position 0 is the advert header, so it opens nothing. Position 3 maps to list
				// index 2.
				if (position != 0) {
					Intent intent = new Intent(ProductsMainActivity.this,
							ProductsDetailActivity.class);
					intent.putExtra("type", "buy");
					intent.putExtra("goodid",
							list.get(position - 1).getGoodid());
					startActivity(intent);
				}
			}
		});

		advDelIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_restlist_tab_all:
			// The first click builds the popup and shows it with "product_categral". Later clicks
			// reuse it with "product_categral_again".
			if (categralWindow == null) {
				categralWindow = new PopWindow(ProductsMainActivity.this,
						firstItem, first, second);
				categralWindow.showWindow(mMenuView1, categralLl,
						findViewById(R.id.product_res_list_rg),
						"product_categral");
			} else {
				categralWindow.showWindow(mMenuView1, categralLl,
						findViewById(R.id.product_res_list_rg),
						"product_categral_again");
			}
			break;
		case R.id.product_restlist_tab_sales:
			order = "sale";
			getDatas(1);
			break;
		case R.id.product_restlist_tab_price:
			// The state alternates on each click: true gives "pricedesc" and false gives
			// "priceasc".
			priceState = !priceState;
			if (priceState) {
				order = "pricedesc";
			} else {
				order = "priceasc";
			}
			getDatas(1);
			// Marks the tab as selected only while the descending order is active.
			priceRb.setSelected(priceState);
			break;
		case R.id.product_restlist_tab_screening:
			// Both branches pass the same "product_screening" tag. Only the first click constructs
			// the window.
			if (screeningWindow == null) {
				screeningWindow = new PopWindow(ProductsMainActivity.this,
						firstItem, first, second);
				screeningWindow.showWindow(mMenuView2, allLl,
						findViewById(R.id.product_res_list_rg),
						"product_screening");
			} else {
				screeningWindow.showWindow(mMenuView2, allLl,
						findViewById(R.id.product_res_list_rg),
						"product_screening");
			}
			break;
		case R.id.adv_del_iv:
			// Zero-size layout params collapse the advert area but keep the header view, so the
			// position offset of one stays valid.
			LayoutParams rllp = new LayoutParams(0, 0);
			advRl.setLayoutParams(rllp);
			break;
		default:
			break;
		}
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads the values stored in preferences before the broadcast. getDatas then clears
			// key, mix and max, so a price range is applied only once. Title, typeid and
			// categoryid are kept.
			title = PreferenceUtils.getPrefString(getApplicationContext(),
					"title", "");
			typeid = PreferenceUtils.getPrefString(getApplicationContext(),
					"typeid", "");
			Log.i("test", "测试===" + typeid);
			categoryid = PreferenceUtils.getPrefString(getApplicationContext(),
					"categoryid", "");
			key = PreferenceUtils.getPrefString(getApplicationContext(), "key",
					"");
			min = PreferenceUtils.getPrefString(getApplicationContext(), "mix",
					"");
			max = PreferenceUtils.getPrefString(getApplicationContext(), "max",
					"");
			// The adverts are reloaded because typeid may have changed, and the list is reloaded
			// in mode 1, which clears the shown goods first.
			getAdv();
			getDatas(1);
			titleTv.setText(title);
		}
	};

	/**
	 * The worker thread prepares a Looper so it has a message queue. The looper quits once the
	 * request is queued, so loop() returns and the thread ends.
	 */
	private void getAdv() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Looper.prepare();
				initAdv();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void initAdv() {
		// The URL uses the raw typeid field, so a null typeid is appended as "null".
		String url = Constants.GOOD_LIST_ADV_URL + "&typeid=" + typeid;
		Log.i("test", "goodAdvUrl==" + url);
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
				StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {
					@SuppressWarnings("unchecked")
					@Override
					public void onResponse(JSONObject arg0) {
						Type type = new TypeToken<List<Advert>>() {
						}.getType();
						// Reset before parsing, so a response without success does not keep the
						// previous adverts.
						advertList = new ArrayList<Advert>();
						try {
							Log.i("test", "adv_JSONObject==" + arg0);
							Gson gson = new Gson();
							// "success" is read as text and parsed, so only "true" in any letter
							// case counts as success.
							if (Boolean.valueOf(arg0.getString("success"))) {
								String result = arg0.getString("items");
								Log.i("test", "adv_result==" + result);
								advertList = gson.fromJson(result, type);
								advImageUrl = new ArrayList<String>();
								for (int i = 0; i < advertList.size(); i++) {
									advImageUrl.add(advertList.get(i)
											.getAdvertpic());
								}
								advIv.setImageScaleType(ImageView.ScaleType.FIT_XY);
								// Each advert's picture URL becomes one slide, and slides switch
								// every 10000 ms.
								advIv.setImageResources(advImageUrl,
										advCycleViewListener);
								advIv.setBroadcastTimeIntevel(10000);

								LayoutParams rllp2 = new LayoutParams(
										LayoutParams.MATCH_PARENT,
										LayoutParams.WRAP_CONTENT);
								// Restores the full width and wrapped height, which undoes an
								// earlier close or failed load.
								advRl.setLayoutParams(rllp2);
							} else {
								// When the server reports no success, the advert area is collapsed
								// to zero size.
								LayoutParams rllp = new LayoutParams(0, 0);
								advRl.setLayoutParams(rllp);
							}
						} catch (Exception e) {
						}
					}

				}, new ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
					}
				});
		// Tagging the request with the activity lets Volley cancel it by tag.
		jsonObjectRequest.setTag(this);
		VolleyUtil.getQueue(this).add(jsonObjectRequest);
	}

	private ImageCycleViewListener advCycleViewListener = new ImageCycleViewListener() {

		@Override
		public void onImageClick(int position, View imageView) {
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			// The same ic_default_big drawable is passed for all three image option arguments.
			imageLoader.displayImage(imageURL, imageView, ToolImage
					.getFadeOptions(R.drawable.ic_default_big,
							R.drawable.ic_default_big, R.drawable.ic_default_big));
		}
	};

	/**
	 * Mode 0 attaches the adapter to the helper. Any other mode empties the adapter before the
	 * helper refreshes.
	 */
	private void getDatas(int mode) {
		Type type = new TypeToken<MsgList<Good>>() {
		}.getType();
		// The key field is always sent empty. For example, order "sale", categoryid "12" and empty
		// min and max give GOOD_LIST_URL + "&order=sale&typeid=12&key=&price=&priceto=".
		String url = Constants.GOOD_LIST_URL + "&order=" + order + "&typeid=" + categoryid
				+ "&key=" + "" + "&price=" + min + "&priceto=" + max;
		// A new DataSource replaces the previous one on every call, so the next refresh uses the
		// current filters.
		dataSource = new DataSource<Good>(this, type, url);
		listViewHelper.setDataSource(dataSource);
		if (mode == 0) {
			listViewHelper.setAdapter(pAdapter);
		} else {
			pAdapter.notifyDataChanged(new ArrayList<Good>(), true);
		}
		listViewHelper.refresh();
		// Takes the adapter's data so item clicks can map a position to a good.
		list = pAdapter.getData();
		// Runs after every load, including the first one from onCreate.
		PreferenceUtils.setPrefString(getApplicationContext(), "key", "");
		PreferenceUtils.setPrefString(getApplicationContext(), "mix", "");
		PreferenceUtils.setPrefString(getApplicationContext(), "max", "");
	}
}
