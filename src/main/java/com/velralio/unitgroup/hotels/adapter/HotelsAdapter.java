/*
 * Lists hotels for a paging data helper through IDataAdapter: notifyDataChanged either replaces
 * the rows or appends a page, then redraws. getView recycles row views, keeping their child views
 * in a ViewHolder stored as the view's tag. Each row shows the picture, name, rank, star text,
 * price, address and distance of one Hotel.
 */
package com.velralio.unitgroup.hotels.adapter;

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
import com.velralio.unitgroup.entity.Hotel;
import com.velralio.unitgroup.util.ToolImage;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class HotelsAdapter extends BaseAdapter implements IDataAdapter<List<Hotel>> {

	/**
	 * Owned by the adapter and never reassigned, so getData always returns the live backing list.
	 */
	private List<Hotel> list = new ArrayList<Hotel>();
	private Activity activity;
	private ImageLoader imageLoader;

	public HotelsAdapter(Activity activity) {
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
		// The position doubles as the id, so ids change when rows are cleared or reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		ViewHolder viewholder;
		// Inflated with a null parent, hence the InflateParams suppression on the class.
		if (v == null) {
			v = LayoutInflater.from(activity).inflate(R.layout.item_hotel,
					null);
			viewholder = new ViewHolder();

			viewholder.iv = (ImageView) v.findViewById(R.id.hotel_iv);
			viewholder.name_tv = (TextView) v.findViewById(R.id.hotel_name_tv);
			viewholder.rank_tv = (TextView) v.findViewById(R.id.hotel_rank_tv);
			viewholder.star_tv = (TextView) v.findViewById(R.id.hotel_star_tv);
			viewholder.price_tv = (TextView) v
					.findViewById(R.id.hotel_price_tv);
			viewholder.address_tv = (TextView) v
					.findViewById(R.id.hotel_address_tv);
			viewholder.distance_tv = (TextView) v
					.findViewById(R.id.hotel_distance_tv);

			v.setTag(viewholder);
		} else {
			// A recycled view already carries its holder, so no findViewById calls are repeated.
			viewholder = (ViewHolder) v.getTag();
		}

		Hotel hotel = list.get(position);

		// Every field is set on each bind, so a recycled row shows nothing of the hotel it showed
		// before.
		imageLoader.displayImage(hotel.getHotelpic(), viewholder.iv, ToolImage
				.getFadeOptions(R.drawable.ic_default_small,
						R.drawable.ic_default_small,
						R.drawable.ic_default_small));
		viewholder.name_tv.setText(hotel.getHotelname());
		// Concatenating with "" turns the rank into its text form.
		viewholder.rank_tv.setText(hotel.getRank() + "");
		// Star values outside 1–5 clear the text, so a recycled row keeps no previous hotel's
		// star text.
		if (hotel.getStar() == 1) {
			viewholder.star_tv.setText("一星级酒店");
		} else if (hotel.getStar() == 2) {
			viewholder.star_tv.setText("二星级酒店");
		} else if (hotel.getStar() == 3) {
			viewholder.star_tv.setText("三星级酒店");
		} else if (hotel.getStar() == 4) {
			viewholder.star_tv.setText("四星级酒店");
		} else if (hotel.getStar() == 5) {
			viewholder.star_tv.setText("五星级酒店");
		} else {
			viewholder.star_tv.setText("");
		}
		// A price of 199 renders as "￥199起".
		viewholder.price_tv.setText("￥" + hotel.getPrice() + "起");
		viewholder.address_tv.setText(hotel.getAddress());
		viewholder.distance_tv.setText(hotel.getDistance());

		return v;
	}

	public class ViewHolder {
		public ImageView iv;
		public TextView name_tv, rank_tv, star_tv, price_tv, address_tv,
				distance_tv;
	}

	@Override
	public void notifyDataChanged(List<Hotel> data, boolean isRefresh) {
		// A refresh drops the old rows; otherwise pages accumulate, e.g. two pages of 10 give 20
		// rows.
		if (isRefresh)
			list.clear();
		// Precondition: data is non-null, since addAll rejects null.
		list.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public List<Hotel> getData() {
		// Returns the internal list itself, so changes a caller makes to it show up in the
		// adapter.
		return list;
	}
}
