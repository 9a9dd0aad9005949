/*
 * Shows one hotel's photos in a grid, filtered by four radio buttons, and passes a tapped photo's
 * image URL to AdvPhotoActivity. onCreate reads the hotel id, wires the views and listeners, then
 * loads once. Each radio click sets the type field and calls getDatas again, which shows the
 * progress dialog and runs initDatas on a short-lived worker thread. initDatas queues a Volley
 * request whose listener replaces the shared list field and binds a new adapter to the grid. The
 * item click indexes into that same list by grid position, so the list and the grid's adapter are
 * always replaced together.
 */
package com.velralio.unitgroup.hotels.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.HotelEnvironment;
import com.velralio.unitgroup.hotels.adapter.HotelsPhotoAdapter;
import com.velralio.unitgroup.products.activity.AdvPhotoActivity;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class HotelsPhotoActivity extends Activity implements View.OnClickListener {
	private RadioButton allRb, environmentRb, entertainmentRb, roomRb;
	private GridView gv;
	private ProgressDialog progress;
	private int hotelid;
	private HotelsPhotoAdapter hAdapter;
	/**
	 * Replaced with a new list on every response; item clicks read it by grid position, so it has
	 * to be the list the current adapter holds.
	 */
	private List<HotelEnvironment> list = new ArrayList<HotelEnvironment>();
	/**
	 * Set by onClick before each reload and read by initDatas when it builds the query.
	 */
	private int type = 0;// 0表示全部,1表示环境，2表示娱乐，3表示房间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_hotel_photoshow);
		TitleBarStyle.setStyle(this, View.VISIBLE, "酒店环境", null);
		// A missing extra leaves hotelid at 0, which is then sent as hotelid=0.
		hotelid = getIntent().getIntExtra("hotelid", 0);// 获取酒店id;

		initViews();
		setOnClicks();
		// The first load uses the default type 0, so all photos are requested.
		getDatas();
	}

	private void initViews() {
		progress = new MyProgressDialog(this);

		allRb = (RadioButton) findViewById(R.id.hotel_photo_all_rb);
		environmentRb = (RadioButton) findViewById(R.id.hotel_photo_environment_rb);
		entertainmentRb = (RadioButton) findViewById(R.id.hotel_photo_entertainment_rb);
		roomRb = (RadioButton) findViewById(R.id.hotel_photo_room_rb);

		gv = (GridView) findViewById(R.id.hotel_photo_gv);
		View emptyView = findViewById(R.id.empty);
		// The empty view shows whenever the adapter count is 0, for example after a failed or
		// empty response.
		gv.setEmptyView(emptyView);
	}

	private void setOnClicks() {
		allRb.setOnClickListener(this);
		environmentRb.setOnClickListener(this);
		entertainmentRb.setOnClickListener(this);
		roomRb.setOnClickListener(this);
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Only the tapped photo goes into the list, so the viewer receives a single URL.
				ArrayList<String> imgList = new ArrayList<String>();
				imgList.add(list.get(position).getImage());

				Intent intent = new Intent(HotelsPhotoActivity.this,
						AdvPhotoActivity.class);

				// An ArrayList is Serializable, so it is stored through the Serializable putExtra
				// overload.
				intent.putExtra("imageUrlList", imgList);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Every button sets its type and reloads, even when the tab already selected is tapped
		// again.
		switch (v.getId()) {
		case R.id.hotel_photo_all_rb:
			type = 0;
			getDatas();
			break;
		case R.id.hotel_photo_environment_rb:
			type = 1;
			getDatas();
			break;
		case R.id.hotel_photo_entertainment_rb:
			type = 2;
			getDatas();
			break;
		case R.id.hotel_photo_room_rb:
			type = 3;
			getDatas();
			break;

		default:
			break;
		}
	}

	private void getDatas() {
		// Shown on the UI thread before the worker starts; the success, failure and error paths
		// each dismiss it.
		progress.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker thread gets its own Looper before initDatas runs; it quits once the
				// request is queued, so loop() returns and the thread ends.
				Looper.prepare();
				initDatas();

				Looper.myLooper().quitSafely();
				Looper.loop();

			}
		}).start();

	}

	private void initDatas() {
		String hotelEnvironmentUrl;
		// Type 0 sends an empty parameter, e.g. "...&hotelid=7&type=", while entertainment sends
		// "...&hotelid=7&type=2".
		if (type == 0) {
			hotelEnvironmentUrl = Constants.HOTEL_ENVIRONMENT_URL + "&hotelid="
					+ hotelid + "&type=";
		} else {
			hotelEnvironmentUrl = Constants.HOTEL_ENVIRONMENT_URL + "&hotelid="
					+ hotelid + "&type=" + type;
		}
		Log.i("test", "hotelEnvironmentUrl==" + hotelEnvironmentUrl);
		// With a null JSON body, JsonObjectRequest issues a GET.
		JsonObjectRequest request = new JsonObjectRequest(StringUtil
				.preUrl(hotelEnvironmentUrl), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						Type hotleEnvType = new TypeToken<List<HotelEnvironment>>() {
						}.getType();
						// Reset before parsing, so a failed or unsuccessful response binds an
						// empty list rather than the previous tab's photos.
						list = new ArrayList<HotelEnvironment>();
						try {
							Log.i("test", "JSONObject==" + jsonObject);

							Gson gson = new Gson();

							// "success" is read as a string and Boolean.valueOf accepts only
							// "true" in any case; a missing key throws into the catch.
							if (Boolean.valueOf(jsonObject
									.getString("success"))) {
								String result = jsonObject
										.getString("items");

								Log.i("test", "result==" + result);
								// The TypeToken lets Gson turn the "items" JSON array into a
								// List<HotelEnvironment>.
								list = gson.fromJson(result, hotleEnvType);
								hAdapter = new HotelsPhotoAdapter(
										HotelsPhotoActivity.this, list);
								gv.setAdapter(hAdapter);
								hAdapter.notifyDataSetChanged();
							} else {
								// The grid follows the emptied list, so no photo of the previous tab stays.
								gv.setAdapter(new HotelsPhotoAdapter(HotelsPhotoActivity.this, list));
								// A missing "msg" key throws into the catch, after the grid has
								// already been emptied.
								if (!jsonObject.getString("msg").equals(
										"没有数据")) {
									Toast.makeText(HotelsPhotoActivity.this,
											"酒店环境已加载完毕！", Toast.LENGTH_SHORT)
											.show();
								}
							}
							progress.dismiss();
						} catch (Exception e) {
							// Any JSON or Gson failure lands here with the list still the empty
							// one from the reset.
							gv.setAdapter(new HotelsPhotoAdapter(HotelsPhotoActivity.this, list));
							progress.dismiss();
							Toast.makeText(HotelsPhotoActivity.this, "酒店环境获取失败,请查看网络是否畅通！", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						// The toast is only shown for a non-null error, but the dialog is
						// dismissed either way.
						if (null != volleyError) {
							Toast.makeText(getApplicationContext(),
									"酒店环境获取失败,请查看网络是否畅通！", Toast.LENGTH_SHORT)
									.show();
						}
						progress.dismiss();
					}
				});
		// Tags the request with this activity, which Volley's cancelAll(tag) can match.
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);// 发起请求数据队列！
	}
}
