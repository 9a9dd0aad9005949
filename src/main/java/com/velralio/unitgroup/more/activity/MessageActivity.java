/*
 * Shows pushed messages in a pull-to-refresh list. An MVCSwipeRefreshHelper on the swipe layout
 * drives a DataSource that loads MsgList<Message> JSON from MESSAGE_URL and feeds it to
 * MessageAdapter. onCreate builds the views first, then calls getMessageList(0), which attaches
 * the adapter and starts the first refresh.
 */
package com.velralio.unitgroup.more.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.Constants;
import com.velralio.unitgroup.entity.Message;
import com.velralio.unitgroup.entity.pub.MsgList;
import com.velralio.unitgroup.more.adapter.MessageAdapter;
import com.velralio.unitgroup.util.DataSource;
import com.velralio.unitgroup.view.TitleBarStyle;
import com.shizhefei.mvc.MVCHelper;
import com.shizhefei.mvc.MVCSwipeRefreshHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends Activity {
	private ListView lv;
	private List<Message> list = new ArrayList<Message>();
	private MessageAdapter mAdapter;
	private DataSource<Message> dataSource;
	private MVCHelper<List<Message>> listViewHelper;
	private SwipeRefreshLayout swipeRefreshLayout;
	
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_more_message);
		TitleBarStyle.setStyle(this, View.VISIBLE, "消息推送", null);
		
		initViews();
		getMessageList(0);
	}
	
	/*
	 * 初始化组件
	 */
	private void initViews() {
		lv = (ListView) findViewById(R.id.more_message_lv);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.more_message_swipeRefreshLayout);
		listViewHelper = new MVCSwipeRefreshHelper<List<Message>>(swipeRefreshLayout);
		mAdapter = new MessageAdapter(this);
	}
	
	/*
	 * 获取消息列表
	 */
	private void getMessageList(int userId){
		// Gson needs the full generic type at runtime, which erasure would drop, so a TypeToken
		// captures MsgList<Message>.
		Type type = new TypeToken<MsgList<Message>>(){}.getType();
		String url = Constants.MESSAGE_URL;
		dataSource = new DataSource<Message>(this, type, url);
		// The data source must be set before refresh, because refresh loads through it.
		listViewHelper.setDataSource(dataSource);
		// Only userId 0 attaches the adapter to the helper; any other value just clears the
		// adapter's data. The id is not added to the URL.
		if(userId==0){
			listViewHelper.setAdapter(mAdapter);
		}else{
			mAdapter.notifyDataChanged(new ArrayList<Message>(), true);
		}
		listViewHelper.refresh();
		list = mAdapter.getData();
	}
}
