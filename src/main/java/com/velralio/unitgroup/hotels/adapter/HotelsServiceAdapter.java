/*
 * Supplies photo URLs to an adapter view: each cell reuses an inflated layout through a ViewHolder
 * kept in the view's tag, is fixed to 40 by 40, and has its URL handed to an ImageLoader that
 * loads the picture into the cell's ImageView.
 */
package com.velralio.unitgroup.hotels.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.entity.PhotoUrl;
import com.velralio.unitgroup.util.ToolImage;

import java.util.List;

public class HotelsServiceAdapter extends BaseAdapter {
	private Activity activity;
	private List<PhotoUrl> list;
	private ImageLoader imageLoader;
	
	public HotelsServiceAdapter(Activity activity, List<PhotoUrl> list) {
		this.list = list;
		this.activity = activity;
		imageLoader = ToolImage.initImageLoader(activity);
	}

	@Override
	public int getCount() {
		// A null list is treated as empty, so the view shows no cells instead of failing.
		return (list == null) ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as ids, so an id no longer matches the same photo once the list
		// changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewholder = null;
		// Only a new cell is inflated and has its ImageView looked up; a recycled cell gets its
		// holder back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_product_comment_gv, null);
			viewholder = new ViewHolder();
			viewholder.iv = (ImageView) convertView.findViewById(R.id.item_product_comment_gv_iv);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
			
		}
		// 固定图片尺寸
		android.widget.RelativeLayout.LayoutParams rllp = 
				new android.widget.RelativeLayout.LayoutParams(40, 40);
		// Every cell, new or recycled, is reset to RelativeLayout params of 40 by 40 pixels so all
		// images keep the same size; the launcher icon is passed for each of the three drawable
		// arguments below.
		viewholder.iv.setLayoutParams(rllp);
		viewholder.iv.setBackground(null);
		imageLoader.displayImage(list.get(position).getUrl(), viewholder.iv, 
				ToolImage.getFadeOptions(R.drawable.ic_launcher, R.drawable.ic_launcher, R.drawable.ic_launcher));
		return convertView;
	}

	public class ViewHolder {
		public ImageView iv;
	}

}
