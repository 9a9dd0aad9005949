/*
 * Shows Search keywords one per row. The public constructor fixes the hot-search layout and text
 * id, while the protected one lets a subclass such as SearchHistoryAdapter supply another layout
 * and the id of its TextView. getView inflates once per row, caches that TextView in a ViewHolder
 * tag and sets only the keyword text.
 */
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
 * 热门搜索
 */
public class SearchAdapter extends BaseAdapter {
	private Activity activity;
	private List<Search> list;
	private int layoutRes, textId;

	public SearchAdapter(Activity activity, List<Search> list) {
		// Delegates to the protected constructor with the hot-search row layout and its text id.
		this(activity, list, R.layout.item_search_hot, R.id.item_search_hot_tv);
	}

	protected SearchAdapter(Activity activity, List<Search> list, int layoutRes, int textId) {
		this.activity = activity;
		this.list = list;
		this.layoutRes = layoutRes;
		this.textId = textId;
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
			convertView = LayoutInflater.from(activity).inflate(layoutRes, null);
			viewholder = new ViewHolder();
			// textId has to name a TextView inside layoutRes; otherwise the lookup is null or the
			// cast fails when a row is bound.
			viewholder.tv = (TextView) convertView.findViewById(textId);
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
