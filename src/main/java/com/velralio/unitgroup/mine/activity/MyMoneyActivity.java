/*
 * Shows the signed-in user's balance detail records in a swipe-to-refresh list driven by an
 * MVCHelper. onCreate sets the layout and title. initViews builds the helper and adapter.
 * getMoneyList(0) then points a DataSource at the user's money URL, attaches the adapter and
 * starts the first refresh. Only flag 0 is passed here; any other flag would skip attaching the
 * adapter and empty its data instead.
 */
package com.velralio.unitgroup.mine.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Money;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.velralio.unitgroup.mine.adapter.MyMoneyAdapter;
import com.velralio.unitgroup.util.DataSource;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.view.TitleBarStyle;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 余额明细Activity
 *
 */
public class MyMoneyActivity extends Activity {

	private List<Money> list = new ArrayList<Money>();
	private ListView lv;
	private MyMoneyAdapter mAdapter;
	private SwipeRefreshLayout swipeRefreshLayout;
	private MVCHelper<List<Money>> listViewHelper;
	private DataSource<Money> dataSource;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		this.setContentView(R.layout.activity_more_message);
		TitleBarStyle.setStyle(this, View.VISIBLE, "余额明细", null);
		initViews();
		getMoneyList(0);
	}

	private void initViews() {
		lv = (ListView) findViewById(R.id.more_message_lv);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.more_message_swipeRefreshLayout);
		listViewHelper = new MVCSwipeRefreshHelper<List<Money>>(swipeRefreshLayout);

		// Created here but only handed to the helper in getMoneyList, so initViews must run first.
		mAdapter = new MyMoneyAdapter(MyMoneyActivity.this);
	}

	private void getMoneyList(int flag) {
		// A missing userId yields 0, which is sent as userid=0.
		int userid = PreferenceUtils.getPrefInt(this, "userId", 0);
		// The TypeToken subclass keeps MsgList<Money> available at runtime so the DataSource can
		// parse the response into that generic type.
		Type type = new TypeToken<MsgList<Money>>() {
        }.getType();
        String url = Constants.USER_MONEY_URL + "&userid=" + userid;
        dataSource = new DataSource<Money>(MyMoneyActivity.this, type, url);

        // The data source is set before refresh(), which loads from it.
        listViewHelper.setDataSource(dataSource);
        if (flag == 0) {
            listViewHelper.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataChanged(new ArrayList<Money>(), true);
        }
        listViewHelper.refresh();
        // Reassigned to the adapter's data after each load.
        list = mAdapter.getData();
	}

}
