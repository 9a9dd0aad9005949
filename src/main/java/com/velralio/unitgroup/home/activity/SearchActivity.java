/*
 * Runs the search entry screen, which has three parts: a header strip of hot keywords fetched from
 * the server, a list of recent keywords stored in the "history" preference, and a footer button
 * that clears that list. Typing a keyword or tapping a hot one records it in the history string
 * and opens the product search screen with it as the "key" extra. Tapping a history entry opens
 * that screen without changing the history. The history is comma-separated keywords, newest first,
 * at most five. onResume rebuilds the list and its adapter from the preference each time the
 * screen comes to the front.
 */
package com.velralio.unitgroup.home.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Search;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.velralio.unitgroup.home.adapter.SearchAdapter;
import com.velralio.unitgroup.home.adapter.SearchHistoryAdapter;
import com.velralio.unitgroup.products.activity.ProductsSearchMainActivity;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.StringUtil;
import com.velralio.unitgroup.util.ToastUtil;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.HorizontalListView;
import com.velralio.unitgroup.view.MyProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchActivity extends Activity implements OnClickListener {

	private ImageView back;
	private EditText contentEt;
	private TextView searchTv;

	private HorizontalListView hotHlv;
	private ListView historyLv;
	private View headerView, footerView;
	private Button empty;

	private ProgressDialog progress;
	private ToastUtil toastUtil;

	private List<Search> hotList = new ArrayList<>();
	private List<Search> historyList = new ArrayList<>();

	private SearchAdapter sHotAdapter;
	private SearchHistoryAdapter sHistoryAdapter;

	/**
	 * Comma-separated keywords, newest first; loaded from the preference in onResume and written
	 * back whenever a new keyword is added.
	 */
	private String history = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		progress = new MyProgressDialog(this);
		toastUtil = new ToastUtil(this);
		initViews();
		setOnClicks();
		getHotSearch();
	}

	private void initViews() {
		back = (ImageView) findViewById(R.id.search_back_img);
		contentEt = (EditText) findViewById(R.id.search_content_et);
		searchTv = (TextView) findViewById(R.id.search_ok_tv);

		historyLv = (ListView) findViewById(R.id.search_history_lv);

		headerView = getLayoutInflater().inflate(R.layout.search_header, null);
		footerView = getLayoutInflater().inflate(R.layout.search_footer, null);
		historyLv.addHeaderView(headerView, null, false);
		historyLv.addFooterView(footerView);

		hotHlv = (HorizontalListView) headerView.findViewById(R.id.search_header_hlv);
		empty = (Button) footerView.findViewById(R.id.search_footer_btn);

	}

	private void setOnClicks() {
		back.setOnClickListener(this);
		searchTv.setOnClickListener(this);

		empty.setOnClickListener(this);

		hotHlv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// con counts history entries equal to the chosen keyword; a keyword already
				// present leaves the history as it is, so it is not moved to the front.
				int con = 0;
				String[] his = history.split(",");
				for (int i = 0; i < his.length; i++) {
					if (hotList.get(position).getKeyword().equals(his[i])) {
						con++;
					}
				}
				if (con == 0) {
					// Prepending to an empty history gives "f,"; split drops the trailing empty
					// string, so this counts as one keyword and is saved with its trailing comma.
					history = hotList.get(position).getKeyword() + "," + history;
					String[] his2 = history.split(",");
					// keep only the five most recent keywords
					if (his2.length > 5) {
						// Example: "a,b,c,d,e" plus "f" splits into six parts, the loop rebuilds
						// ",f,a,b,c,d", and substring(1) stores "f,a,b,c,d", dropping the oldest
						// keyword "e".
						history = "";
						for (int i = 0; i < 5; i++) {
							history = history + "," + his2[i];
						}
						PreferenceUtils.setPrefString(SearchActivity.this, "history", history.substring(1,
								history.length()));
					} else {
						PreferenceUtils.setPrefString(SearchActivity.this, "history", history);
					}
				}

				Intent intent = new Intent(SearchActivity.this, ProductsSearchMainActivity.class);
				intent.putExtra("key", hotList.get(position).getKeyword());
				startActivity(intent);
			}
		});

		historyLv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// position 0 is the header view, the position after the history the footer
				if (position > historyList.size()) {
					return;
				}
				Intent intent = new Intent(SearchActivity.this, ProductsSearchMainActivity.class);
				intent.putExtra("key", historyList.get(position - 1).getKeyword());
				startActivity(intent);
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back_img:
			finish();
			break;
		case R.id.search_ok_tv:
			// Only non-empty text reaches the history update; empty input falls to the toast
			// branch.
			if (!contentEt.getText().equals("") && contentEt.getText() != null && contentEt.getText().length() > 0) {

				int con = 0;
				String[] his = history.split(",");
				for (int i = 0; i < his.length; i++) {
					if (contentEt.getText().toString().equals(his[i])) {
						con++;
					}
				}
				// Same dedupe, prepend and five-keyword cap as the hot-keyword click, applied to
				// the typed text.
				if (con == 0) {
					history = contentEt.getText().toString() + "," + history;
					String[] his2 = history.split(",");
					// keep only the five most recent keywords
					if (his2.length > 5) {
						history = "";
						for (int i = 0; i < 5; i++) {
							history = history + "," + his2[i];
						}
						PreferenceUtils.setPrefString(this, "history", history.substring(1, history.length()));
					} else {
						PreferenceUtils.setPrefString(this, "history", history);
					}
				}

				Intent intent = new Intent(SearchActivity.this, ProductsSearchMainActivity.class);
				intent.putExtra("key", contentEt.getText().toString());
				startActivity(intent);
			} else {
				toastUtil.showToast("搜索内容不能为空");
			}
			break;
		case R.id.search_footer_btn:
			PreferenceUtils.setPrefString(this, "history", "");
			history = "";
			// historyList is the same list the current adapter holds, so emptying it in place and
			// notifying clears the visible rows.
			historyList.removeAll(historyList);
			sHistoryAdapter.notifyDataSetChanged();
			break;
		}
	}

	private void getHotSearch() {
		progress.show();
		// Same pattern as in other screens: a short-lived thread with its own Looper only builds
		// and queues the request.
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

	private void initDatas() {
		String url = Constants.HOME_SEARCH_HOT_URL;
		Log.i("test", "homeSearchHotUrl==" + url);
		JsonObjectRequest request = new JsonObjectRequest(StringUtil.preUrl(url), null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {

						// The TypeToken keeps the generic MsgList<Search> type, which Gson needs
						// to build Search items rather than untyped maps.
						Type type = new TypeToken<MsgList<Search>>() {
						}.getType();

						Log.i("test", "homeSearchHotJSONObject==" + response);
						Gson gson = new Gson();
						MsgList<Search> msgList = gson.fromJson(response.toString(), type);
						try {
							if (msgList.isSuccess()) {
								// The hot-strip click handler reads hotList by position, so the
								// list must be replaced together with the adapter built from it.
								hotList = msgList.getItems();
								sHotAdapter = new SearchAdapter(SearchActivity.this, hotList);
								hotHlv.setAdapter(sHotAdapter);
								sHotAdapter.notifyDataSetChanged();
							}
							progress.dismiss();
						} catch (Exception e) {
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (error != null) {
							toastUtil.showToast("热门搜索获取失败,请查看网络是否畅通！");
						}
						progress.dismiss();
					}
				});
		request.setTag(this);
		VolleyUtil.getQueue(this).add(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		history = PreferenceUtils.getPrefString(this, "history", "");
		// A new list and adapter are built on every resume, so keywords saved just before opening
		// the search screen appear when the user comes back.
		historyList = new ArrayList<>();
		if (!history.equals("")) {
			String[] his = history.split(",");
			Log.i("test", his.length + "--" + history + "--");
			for (int i = 0; i < his.length; i++) {
				Log.i("test", i + "--" + his[i]);
				historyList.add(new Search(his[i]));
			}
		}
		sHistoryAdapter = new SearchHistoryAdapter(this, historyList);
		historyLv.setAdapter(sHistoryAdapter);
		sHistoryAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the hot-keyword request tagged in initDatas if it is still pending.
		VolleyUtil.getQueue(this).cancelAll(this);
	}
}
