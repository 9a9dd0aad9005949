package com.velralio.unitgroup.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.entity.Search;

import java.util.List;

/**
 * 搜索历史
 */
public class SearchHistoryAdapter extends BaseAdapter {
	private Activity activity;
	private List<Search> list;

	public SearchHistoryAdapter(Activity activity, List<Search> list) {
		this.activity = activity;
		this.list = list;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_search_history, null);
			viewholder = new ViewHolder();
			viewholder.tv = (TextView) convertView
					.findViewById(R.id.item_search_history_tv);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		viewholder.tv.setText(list.get(position).getKeyword());
		return convertView;
	}

	public class ViewHolder {
		public TextView tv;
	}
}
