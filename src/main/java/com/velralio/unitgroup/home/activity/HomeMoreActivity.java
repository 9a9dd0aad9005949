/*
 * Shows a list of category details fetched from a server. onCreate sets a custom title bar,
 * creates the progress dialog and toast helper, finds the ListView and then starts the fetch. A
 * worker thread queues a Volley JSON request; its response listener parses the body with Gson into
 * a MsgList and either fills the list through CategoryDetailAdapter or toasts the server's
 * message, while the error listener toasts a network message. Every request is tagged with this
 * activity so onDestroy can cancel the ones still pending.
 */
package com.velralio.unitgroup.home.activity;

import android.app.Activity;
import android.app.ProgressDialog;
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
import com.velralio.unitgroup.entity.CategoryDetail;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.velralio.unitgroup.home.adapter.CategoryDetailAdapter;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.MyProgressDialog;
import com.velralio.unitgroup.view.TitleBarStyle;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页更多商品界面
 * 
 */
public class HomeMoreActivity extends Activity {

	/**
	 * Replaced by the parsed items on success rather than appended to.
	 */
	private List<CategoryDetail> list = new ArrayList<CategoryDetail>();
	private ProgressDialog progress;
	private ToastUtil toastUtil;

	private ListView lv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be requested before setContentView, which the platform requires for window
		// features.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_home_more);

		TitleBarStyle.setStyle(HomeMoreActivity.this,
				View.VISIBLE, "更多", null);
		progress = new MyProgressDialog(HomeMoreActivity.this);
		toastUtil = new ToastUtil(HomeMoreActivity.this);
		initViews();
		getCategoryDetail();
	}

	private void initViews() {
		lv = (ListView) findViewById(R.id.home_more_lv);
	}

	private void getCategoryDetail() {
		// Shown before the request is queued; both the success and error listeners dismiss it.
		progress.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Looper.prepare gives this thread a Looper before the request is built. The looper
				// quits once initCategoryDetail returns, so loop() returns and the thread ends.
				Looper.prepare();
				initCategoryDetail();
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}).start();
	}

	private void initCategoryDetail() {
		String url = Constants.HOME_CATEGORY_DETAIL_URL;
		Log.i("test", "homeCategoryDetailUrl==" + url);
		// A null body makes Volley send this JsonObjectRequest as a GET.
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject arg0) {
						// The anonymous TypeToken subclass keeps the full generic type, so Gson
						// builds CategoryDetail items instead of plain maps.
						Type categoryDetailType = new TypeToken<MsgList<CategoryDetail>>() {}.getType();
						Log.i("test", "JSONObject==" + arg0);
						Gson gson = new Gson();
						MsgList<CategoryDetail> msgList = gson.fromJson(arg0.toString(),categoryDetailType);

						try {
							if (msgList.isSuccess() == true) {
								list = msgList.getItems();
								CategoryDetailAdapter adapter = new CategoryDetailAdapter(
										list, HomeMoreActivity.this);
								lv.setAdapter(adapter);
							} else {
								toastUtil.showToast(msgList.getMsg());
							}
							// If anything above throws, the empty catch swallows it and this
							// dismiss is skipped.
							progress.dismiss();
						} catch (Exception e) {

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// The toast depends on a non-null error, but the dialog is dismissed
						// either way.
						if (arg0 != null) {
							toastUtil.showToast("商品分类信息获取失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});
		// Tagging with the activity instance lets onDestroy cancel exactly this screen's requests.
		request.setTag(this);
		VolleyUtil.getQueue(HomeMoreActivity.this).add(request);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelled Volley requests do not deliver to their listeners, so none of them touch this
		// activity's views after it is destroyed.
		VolleyUtil.getQueue(HomeMoreActivity.this).cancelAll(this);
	}

}
