/*
 * Lists goods that can be exchanged for points, with pull-to-refresh, sorting by points and a
 * points-range filter. getDatas builds a DataSource from the current min, max and order values and
 * hands it to the MVC helper, which loads it into the adapter. The sort button changes order and
 * reloads. The "PopWindow" broadcast reads the range from preferences and reloads. The title shows
 * the stored point balance, and the cart icon opens the points cart.
 */
package com.velralio.unitgroup.home.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.velralio.unitgroup.home.adapter.IntegralExchangeAdapter;
import com.velralio.unitgroup.products.activity.ProductsDetailActivity;
import com.velralio.unitgroup.util.DataSource;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.view.PopWindow;
import com.velralio.unitgroup.view.TitleBarStyle;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 积分兑换
 */
public class IntegralExchangeActivity extends Activity implements
		View.OnClickListener {
	private RadioButton arrow, section;
	private ListView lv;
	/**
	 * True means descending order; the sort button's selected state follows it.
	 */
	private Boolean state = false;
	private IntegralExchangeAdapter iAdapter;
	private PopWindow screeningWindow;
	private View mMenuView;
	private LinearLayout screeningLl;
	private List<Good> list = new ArrayList<Good>();
	private ImageView cartIv;
	private TextView rightTv;
	private int integral = 0;
	private DataSource<Good> dataSource;
    /**
     * Drives loading and refreshing through dataSource and fills iAdapter; getDatas replaces its
     * data source on every reload.
     */
    private MVCHelper<List<Good>> listViewHelper;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * min and max stay empty until the filter broadcast sets them, and all three values go
     * straight into the list URL.
     */
    private String min="",max="",order="asc";//积分区间及排序
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_integral_exchange);
		integral = PreferenceUtils.getPrefInt(IntegralExchangeActivity.this,"userPoint", 0);
		// Shows the balance read from the "userPoint" preference in the right-hand title text.
		TitleBarStyle.setStyleWithBack(this, View.VISIBLE, "","积分兑换", "积分："+integral);
		initViews();
		setOnClicks();
		// Mode 0 attaches the adapter to the helper; this must happen once before any reload with
		// mode 1.
		getDatas(0);
		
		IntentFilter filter = new IntentFilter("PopWindow");
        // Registered here and unregistered in onDestroy, so the two calls stay paired.
        registerReceiver(broadcastReceiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reread on every resume, so the title shows the stored balance after the user returns
		// from another screen.
		integral = PreferenceUtils.getPrefInt(IntegralExchangeActivity.this,"userPoint", 0);
	    rightTv.setText("积分："+integral);
	    
	}
	public void title_right(View view) {
	}
	// 初始化布局
	private void initViews() {
		rightTv = (TextView)findViewById(R.id.tv_titlebar_right);
		cartIv = (ImageView) findViewById(R.id.integral_exchange_cart_iv);
		arrow = (RadioButton) findViewById(R.id.integral_exchange_arrow);
		section = (RadioButton) findViewById(R.id.integral_exchange_section);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_product_pop_screening, null);
		screeningLl = (LinearLayout) mMenuView.findViewById(R.id.product_pop_screening_ll);
		lv = (ListView) findViewById(R.id.integral_exchange_lv);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.integral_swipeRefreshLayout);
        listViewHelper = new MVCSwipeRefreshHelper<List<Good>>(swipeRefreshLayout);
        iAdapter = new IntegralExchangeAdapter(this);
	}

	// 点击事件
	private void setOnClicks() {
		cartIv.setOnClickListener(this);
		arrow.setOnClickListener(this);
		section.setOnClickListener(this);
		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(IntegralExchangeActivity.this, ProductsDetailActivity.class);
				intent.putExtra("type", "integral");
				// Indexes list, which getDatas takes from the adapter after each refresh call.
				intent.putExtra("goodid",list.get(position).getGoodid());
				intent.putExtra("good",list.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.integral_exchange_cart_iv:
			Intent intent = new Intent(this, IntegralCartActivity.class);
			startActivity(intent);
			break;
		case R.id.integral_exchange_arrow:
			// The first tap flips false to true, which sets order to "desc" and the label to
			// "积分从高到低"; the next tap goes back to "asc".
			state = !state;
			arrow.setSelected(state);
			if(state){
				order = "desc";
				arrow.setText("积分从高到低");
			}else{
				order = "asc";
				arrow.setText("积分从低到高");
			}
			getDatas(1);
			break;
		case R.id.integral_exchange_section:
			// The filter popup is created on first use and reused afterwards, so its view keeps
			// its state between openings.
			if (screeningWindow == null) {
				screeningWindow = new PopWindow(IntegralExchangeActivity.this,null, 0, 0);
				screeningWindow.showWindow(mMenuView, screeningLl,findViewById(R.id.integral_exchange_rg),"integral_screening");
			} else {
				screeningWindow.showWindow(mMenuView, screeningLl,findViewById(R.id.integral_exchange_rg),"integral_screening");
			}
			break;
		default:
			break;
		}
	}
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// 当broadcast被onreceive到时
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			// Reads the range from the "mix" and "max" preference keys, then reloads with the new
			// bounds.
			min = PreferenceUtils.getPrefString(getApplicationContext(), "mix","");
			max = PreferenceUtils.getPrefString(getApplicationContext(), "max","");
			getDatas(1);
		}
	};
		
    /**
     * Rebuilds the data source from the current filter and order. Mode 0 attaches the adapter; any
     * other mode clears the shown rows first, so rows from the old filter do not stay during the
     * refresh.
     */
    private void getDatas(int mode) {
    	 Type type = new TypeToken<MsgList<Good>>() {}.getType();
    	 String url = Constants.INTEGRAL_LIST_URL + "&min="+min+"&max="+max+"&order="+order;
		 dataSource = new DataSource<Good>(this,type, url);
		 listViewHelper.setDataSource(dataSource);
		 if(mode==0){
			 listViewHelper.setAdapter(iAdapter);
		 }else{
			 iAdapter.notifyDataChanged(new ArrayList<Good>(), true);
		 }
		 listViewHelper.refresh();
		 // The item click listener reads positions from this list, so it has to be taken from the
		 // adapter after every reload.
		 list = iAdapter.getData();
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(broadcastReceiver);
	}
}
