/*
 * Grid adapter for a review's photo URLs: each cell is one ImageView filled by Universal Image
 * Loader. getView recycles cells through a ViewHolder tag and, on each bind, requests the image
 * with fade options built from the same small default drawable passed as all three arguments.
 */
package com.velralio.unitgroup.products.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.entity.PhotoUrl;
import com.velralio.unitgroup.util.ToolImage;

import java.util.List;

/**
 * 评论图片（九宫格）
 */
public class CommentsGVAdapter extends BaseAdapter {
	private Activity activity;
	private List<PhotoUrl> list;
	private ImageLoader imageLoader;

	public CommentsGVAdapter(Activity activity, List<PhotoUrl> list) {
		this.activity = activity;
		this.list = list;
		// The loader is obtained once per adapter rather than once per cell.
		imageLoader = ToolImage.initImageLoader(activity);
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
					R.layout.item_product_comment_gv, null);
			viewholder = new ViewHolder();
			viewholder.iv = (ImageView) convertView
					.findViewById(R.id.item_product_comment_gv_iv);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		// Runs on every bind, recycled cells included; Universal Image Loader ties each request to
		// its ImageView, so a newer call on a reused view supersedes the older one.
		imageLoader.displayImage(list.get(position).getUrl(), viewholder.iv,
				ToolImage.getFadeOptions(R.drawable.ic_default_small,
						R.drawable.ic_default_small, R.drawable.ic_default_small));
		return convertView;
	}

	public class ViewHolder {
		public ImageView iv;
	}
}
