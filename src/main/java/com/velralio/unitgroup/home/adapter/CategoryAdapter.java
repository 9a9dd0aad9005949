/*
 * Adapts a list of Category to rows, each an icon and a name from the item_category layout.
 * getView reuses convertView when one is given and keeps the two child views in a ViewHolder
 * stored as the view's tag, so findViewById runs once per inflated row. getCount treats a null
 * list as empty, but getItem and getView assume a valid position.
 */
package com.velralio.unitgroup.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.entity.Category;

import java.util.List;

/**
 * 首页分类
 */
public class CategoryAdapter extends BaseAdapter {
	private List<Category> list;
	private Context context;

	public CategoryAdapter(List<Category> list, Context context) {
		this.list = list;
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_category, null);
			viewholder = new ViewHolder();
			viewholder.iv = (ImageView) convertView
					.findViewById(R.id.item_category_iv);
			viewholder.tv_name = (TextView) convertView
					.findViewById(R.id.item_category_tv);
			// The tag is what lets the else branch recover the holder; a recycled view without it
			// gives a null holder and fails on first use.
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		Category c = list.get(position);
		// getIcon has to be a drawable resource id, since setImageResource resolves it as one.
		viewholder.iv.setImageResource(c.getIcon());
		viewholder.tv_name.setText(c.getName());
		return convertView;
	}

	public class ViewHolder {
		public ImageView iv;
		public TextView tv_name;
	}
}
