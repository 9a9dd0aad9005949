/*
 * Adapter for pushed messages that implements IDataAdapter as well as BaseAdapter, so message
 * batches arrive through notifyDataChanged and getData hands back the backing list. Each row shows
 * title, time and content from item_more_message, with views recycled and the three TextViews
 * cached in a ViewHolder tag.
 */
package com.velralio.unitgroup.more.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.entity.Message;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息推送
 */
public class MessageAdapter extends BaseAdapter implements IDataAdapter<List<Message>> {
	private Activity activity;
	/**
	 * Owned by the adapter and never replaced, only cleared and refilled.
	 */
	private List<Message> list = new ArrayList<Message>();

	public MessageAdapter(Activity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder;
		// Inflates and looks up the child views only for new rows; recycled rows take their holder
		// from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_more_message, null);
			viewholder = new ViewHolder();
			viewholder.title_tv = (TextView) convertView
					.findViewById(R.id.item_message_title_tv);
			viewholder.time_tv = (TextView) convertView
					.findViewById(R.id.item_message_time_tv);
			viewholder.content_tv = (TextView) convertView
					.findViewById(R.id.item_message_content_tv);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		Message message = list.get(position);
		viewholder.title_tv.setText(message.getTitle());
		viewholder.time_tv.setText(message.getTime());
		viewholder.content_tv.setText(message.getContent());
		return convertView;
	}

	@Override
	public void notifyDataChanged(List<Message> data, boolean isRefresh) {
		// Refresh clears first, so 15 existing messages plus a refreshed batch of 10 leaves 10;
		// without refresh the total is 25.
		if (isRefresh) {
			list.clear();
		}
		// A null batch throws NullPointerException from addAll.
		list.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public List<Message> getData() {
		// Same list object the adapter draws from, so outside changes show only after a redraw.
		return list;
	}

	public class ViewHolder {
		public TextView title_tv, time_tv, content_tv;
	}
}
