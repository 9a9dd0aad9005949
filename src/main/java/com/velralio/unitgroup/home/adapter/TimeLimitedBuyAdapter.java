/*
 * Shows time-limited goods as image tiles, with a type flag from the caller choosing the layout.
 * Type 0 resizes the image and shows the price below it; any other value leaves the inflated
 * layout as it is and shows only the image. Rows reuse a ViewHolder stored in the view's tag.
 */
package com.velralio.unitgroup.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.util.ToolImage;

import java.util.List;

public class TimeLimitedBuyAdapter extends BaseAdapter {

	private Activity activity;
	private List<Good> list;
	/**
	 * Set once in the constructor; getView checks it only against 0.
	 */
	private int type;
	private ImageLoader imageLoader;

	public TimeLimitedBuyAdapter(Activity activity, List<Good> list, int type) {
		this.list = list;
		this.activity = activity;
		this.type = type;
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
		ViewHolder // 声明ViewHolder对象
		viewholder = null;
		View view = convertView;
		// Only a fresh row is inflated and looked up; a recycled row gets its holder back from the
		// tag.
		if (view == null) {
			// 给listview中的每个item加载布局文件，并实例化里面的控件
			view = LayoutInflater.from(activity).inflate(
					R.layout.item_home_time_limited_product, null);
			viewholder = new ViewHolder();
			viewholder.iv = (ImageView) view
					.findViewById(R.id.item_home_time_limited_product_iv);
			viewholder.tv = (TextView) view
					.findViewById(R.id.item_home_time_limited_product_price_tv);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}

		Good good = list.get(position);
		imageLoader.displayImage(good.getGoodpic(),
				viewholder.iv,
				ToolImage.getFadeOptions(R.drawable.ic_default_small,
						R.drawable.ic_default_small,R.drawable.ic_default_small));
		
		// Any nonzero type skips this block, so the price view keeps the visibility from its
		// layout file and its text is never set.
		if (type == 0) {
			// LinearLayout.LayoutParams takes pixels, so the 150 by 150 size and the 17, 27, 17, 7
			// margins are raw pixel values and are not scaled for screen density.
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(150, 150);
			layoutParams.setMargins(17, 27, 17, 7);
			viewholder.iv.setLayoutParams(layoutParams);
			viewholder.tv.setVisibility(View.VISIBLE);
			viewholder.tv.setText("￥"+good.getGoodprice());
		} 

		return view;
	}

	public class ViewHolder {
		public ImageView iv;
		public TextView tv;
	}
}
