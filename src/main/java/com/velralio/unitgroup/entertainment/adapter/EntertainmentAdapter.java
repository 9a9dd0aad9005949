/*
 * Backs a list of Entertainment entries, acting both as a BaseAdapter for the view and as an
 * IDataAdapter that receives loaded pages. notifyDataChanged writes each page into the adapter's
 * own list and triggers a redraw, and getCount, getItem and getView all read that same list.
 * getView inflates a row only when none is recycled, caches its child views in a ViewHolder kept
 * as the view's tag, then fills them from the entry at that position. Pictures load asynchronously
 * through one ImageLoader built at construction.
 */
package com.velralio.unitgroup.entertainment.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.entity.Entertainment;
import com.velralio.unitgroup.util.ToolImage;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class EntertainmentAdapter extends BaseAdapter implements
		IDataAdapter<List<Entertainment>> {

	/**
	 * Created once here and changed only in place, so getData and the view callbacks always see
	 * the same instance.
	 */
	private List<Entertainment> list = new ArrayList<Entertainment>();
	private Activity activity;

	/**
	 * Set up once from the activity through ToolImage and shared by every row's picture load.
	 */
	private ImageLoader imageLoader;

	public EntertainmentAdapter(Activity activity) {
		this.activity = activity;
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
		// The id is just the position, so ids move when a refresh replaces the list.
		return position;
	}

	@SuppressLint("NewApi")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder viewholder;
		// A new row is inflated and its views found once; a recycled row gets its holder back from
		// the tag, so findViewById is not repeated on each scroll.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_hotel, null);
			viewholder = new ViewHolder();
			viewholder.iv = (ImageView) convertView
					.findViewById(R.id.hotel_iv);
			viewholder.name_tv = (TextView) convertView
					.findViewById(R.id.hotel_name_tv);
			viewholder.rank_tv = (TextView) convertView
					.findViewById(R.id.hotel_rank_tv);
			viewholder.star_tv = (TextView) convertView
					.findViewById(R.id.hotel_star_tv);
			viewholder.price_tv = (TextView) convertView
					.findViewById(R.id.hotel_price_tv);
			viewholder.address_tv = (TextView) convertView
					.findViewById(R.id.hotel_address_tv);
			viewholder.distance_tv = (TextView) convertView
					.findViewById(R.id.hotel_distance_tv);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		Entertainment entertainment = list.get(position);

		// Hidden on every bind, so a recycled row never shows the star field.
		viewholder.star_tv.setVisibility(View.GONE);

		// The same default drawable is passed for all three options, so every fallback state shows
		// one picture.
		imageLoader.displayImage(entertainment.getPic(), viewholder.iv,
				ToolImage.getFadeOptions(R.drawable.ic_default_small,
						R.drawable.ic_default_small, R.drawable.ic_default_small));
		viewholder.name_tv.setText(entertainment.getEntertainmentname());
		// Concatenating with an empty string hands setText text, not an int that it would read as
		// a resource id.
		viewholder.rank_tv.setText(entertainment.getRank() + "");
		// A price of 88 is shown as "￥88起".
		viewholder.price_tv.setText("￥" + entertainment.getPrice() + "起");
		viewholder.address_tv.setText(entertainment.getAddress());
		viewholder.distance_tv.setText(entertainment.getDistance());

		return convertView;
	}

	public class ViewHolder {

		public ImageView iv;

		public TextView name_tv;

		public TextView rank_tv;

		public TextView star_tv;

		public TextView price_tv;

		public TextView address_tv;

		public TextView distance_tv;

	}

	@Override
	public void notifyDataChanged(List<Entertainment> data, boolean isRefresh) {
		// A refresh clears the old rows so the page replaces them. Otherwise the page is appended,
		// e.g. 10 rows plus a 10-row page gives 20. addAll throws on a null page.
		if (isRefresh) {
			list.clear();
		}
		list.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public List<Entertainment> getData() {
		// Returns the live list; edits made through it do not call notifyDataSetChanged.
		return list;
	}

}
