/*
 * Shows the signed-in user's favorite goods in a swipe-to-refresh list driven by an MVCHelper.
 * onCreate builds the helper and adapter, then getDatas(0) attaches the adapter and starts the
 * first load. Later reloads go through getDatas(1), which keeps the attached adapter and empties
 * its rows first. A reload is triggered from onResume and by any broadcast with action
 * "MyFavoritesAdapter". onDestroy releases the receiver and the helper, and cancels Volley
 * requests tagged with this activity.
 */
package com.velralio.unitgroup.mine.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;

import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.velralio.unitgroup.mine.adapter.MyFavoritesAdapter;
import com.velralio.unitgroup.util.DataSource;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.VolleyUtil;
import com.velralio.unitgroup.view.TitleBarStyle;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 *
 */
public class MyFavoritesActivity extends Activity {

    /**
     * Reassigned to mAdapter.getData() after every load; onResume looks at it to decide between
     * redrawing and reloading.
     */
    private List<Good> list = new ArrayList<Good>();
    private MyFavoritesAdapter mAdapter;
    private MVCHelper<List<Good>> listViewHelper;
    private DataSource<Good> dataSource;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_mine_order_un);
        TitleBarStyle.setStyle(this, View.VISIBLE, "我的收藏", null);
        initViews();
        getDatas(0);
        IntentFilter filter = new IntentFilter("MyFavoritesAdapter");
        registerReceiver(broadcastReceiver, filter);
    }

    private void initViews() {
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.mine_order_un_swipeRefreshLayout);
        listViewHelper = new MVCSwipeRefreshHelper<List<Good>>(swipeRefreshLayout);

        mAdapter = new MyFavoritesAdapter(MyFavoritesActivity.this);
    }

    private void getDatas(int flag) {
        // The anonymous TypeToken subclass keeps the generic type MsgList<Good> at runtime, which
        // erasure would otherwise drop, so the DataSource can parse the response into it.
        Type type = new TypeToken<MsgList<Good>>() {
        }.getType();
        // Falls back to 0 when no userId is stored, and the request then goes out with userid=0.
        int userid = PreferenceUtils.getPrefInt(this, "userId", 0);
        String url = Constants.USER_FAVORITES_URL + "&userid=" + userid;

        dataSource = new DataSource<Good>(MyFavoritesActivity.this, type, url);

        listViewHelper.setDataSource(dataSource);
        // The adapter is attached to the helper only on the first load; later calls reuse it and
        // clear its data before refresh() loads the same URL again.
        if (flag == 0) {
            listViewHelper.setAdapter(mAdapter);
        } else {
            mAdapter.notifyDataChanged(new ArrayList<Good>(), true);
        }
        listViewHelper.refresh();
        list = mAdapter.getData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
        listViewHelper.destory();
        VolleyUtil.getQueue(this).cancelAll(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so this path can follow the initial
        // getDatas(0).
        list.removeAll(list);
        if (list.size() != 0) {
            mAdapter.notifyDataSetChanged();
        } else {
            getDatas(1);
        }
    }

    /**
     * Any broadcast with this action reloads the whole list rather than updating a single row.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            getDatas(1);
        }
    };

}
