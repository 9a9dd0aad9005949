/*
 * Lists search results for the keyword passed in the "key" extra, using the same swipe-refresh
 * helper and ProductsAdapter as the category list. onCreate reads the key, sets up the views and
 * listener, and calls getDatas(0). getDatas builds a URL with empty order, typeid and price fields
 * and the URL-encoded key, gives a new DataSource to the helper and refreshes. Tapping an item
 * opens ProductsDetailActivity in "buy" mode with that good's id.
 */
package com.velralio.unitgroup.products.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.velralio.unitgroup.products.adapter.ProductsAdapter;
import com.velralio.unitgroup.util.DataSource;
import com.velralio.unitgroup.view.TitleBarStyle;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class ProductsSearchMainActivity extends Activity {
	private ListView lv;
	private SwipeRefreshLayout swipeRefreshLayout;
	private List<Good> list = new ArrayList<Good>();
	private MVCHelper<List<Good>> listViewHelper;
	private DataSource<Good> dataSource;
	private ProductsAdapter pAdapter;
	private String key;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_products_search_list);

		TitleBarStyle.setStyle(this, View.VISIBLE, "搜索结果", "");

		// The key must be present, because URLEncoder.encode throws on a null string.
		key = getIntent().getStringExtra("key");

		initViews();
		setOnClicks();
		getDatas(0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the helper when the activity ends.
		listViewHelper.destory();
	}

	private void initViews() {

		lv = (ListView) findViewById(R.id.product_search_lv);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.product_search_swipeRefreshLayout);
		listViewHelper = new MVCSwipeRefreshHelper<List<Good>>(swipeRefreshLayout);
		pAdapter = new ProductsAdapter(this);
	}

	private void setOnClicks() {
		lv.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ProductsSearchMainActivity.this,
						ProductsDetailActivity.class);
				intent.putExtra("type", "buy");
				// This list has no header view, so the clicked position is used directly as the
				// index into list.
				intent.putExtra("goodid", list.get(position).getGoodid());
				startActivity(intent);
			}
		});
	}

	public void title_right(View view) {

	}

	// 0:第一次搜索，1：第二次搜索
	private void getDatas(int mode) {
		Type type = new TypeToken<MsgList<Good>>() {
		}.getType();
		// Single-argument URLEncoder.encode uses the platform default charset, so "tea cup"
		// becomes "tea+cup".
		String url = Constants.GOOD_LIST_URL + "&order=" + "&typeid=" + "" + "&key="
				+ URLEncoder.encode(key) + "&price=" + "" + "&priceto=";
		dataSource = new DataSource<Good>(this, type, url);
		listViewHelper.setDataSource(dataSource);
		// Only mode 0 is used in this class, so the adapter is attached on the one load.
		if (mode == 0) {
			listViewHelper.setAdapter(pAdapter);
		} else {
			pAdapter.notifyDataChanged(new ArrayList<Good>(), true);
		}
		listViewHelper.refresh();
		// Takes the adapter's data so item clicks can find the good at the clicked position.
		list = pAdapter.getData();
	}
}
