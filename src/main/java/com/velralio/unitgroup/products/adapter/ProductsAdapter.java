/*
 * Binds a list of Good items to product rows showing picture, name, subtitle, price,
 * positive-rating percent and comment count. One ImageLoader is made in the constructor and reused
 * for every row. Pages arrive through notifyDataChanged, which replaces or appends and then
 * redraws.
 */
package com.velralio.unitgroup.products.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.util.ToolImage;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

public class ProductsAdapter extends BaseAdapter implements IDataAdapter<List<Good>>{

	private Activity activity;
	private List<Good> list = new ArrayList<Good>();
	private ImageLoader imageLoader;

	public ProductsAdapter(Activity activity) {
		super();
		this.activity = activity;
		// Created once per adapter and reused by every getView call.
		imageLoader = ToolImage.initImageLoader(activity);  // 初始化imageLoader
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
		ViewHolder v;
		View view = convertView;
		// Inflates a row only when none is recycled; the holder in the tag keeps the child view
		// lookups.
		if (view == null) {
			view = LayoutInflater.from(activity).inflate(R.layout.item_product, null);
			v = new ViewHolder();
			v.iv = (ImageView) view.findViewById(R.id.item_product_iv);
			v.name_tv = (TextView) view.findViewById(R.id.item_product_name_tv);
			v.subtitle_tv = (TextView) view.findViewById(R.id.item_product_subtitle_tv);
			v.price_tv = (TextView) view.findViewById(R.id.item_product_price_tv);
			v.percent_tv = (TextView) view.findViewById(R.id.item_product_comments_percent_tv);
			v.commentsSum_tv = (TextView) view.findViewById(R.id.item_product_comments_sum_tv);
			view.setTag(v);
		} else {
			v = (ViewHolder) view.getTag();
		}
		
		Good good = list.get(position);	
		// The fade options use the same small placeholder for the loading, empty-URL and failed
		// cases.
		imageLoader.displayImage(good.getGoodpic(), v.iv,
				ToolImage.getFadeOptions(R.drawable.ic_default_small, 
						R.drawable.ic_default_small, 
						R.drawable.ic_default_small));
		
		v.name_tv.setText(good.getGoodname());
		v.subtitle_tv.setText(good.getSubtitle());
		// Example: a price of 59 shows as "￥59".
		v.price_tv.setText("￥" + good.getGoodprice());
		// Example: haoping 98 shows as "好评98%".
		v.percent_tv.setText("好评"+good.getHaoping()+"%");
		// Example: zongping 35 shows as "35人评论".
		v.commentsSum_tv.setText(good.getZongping()+"人评论");
		
		return view;
	}
	
	@Override
	public void notifyDataChanged(List<Good> dataList, boolean isRefresh) {
		// A refresh clears the old rows first; without it the new page is appended after them.
		if (isRefresh) {
			this.list.clear();
		}
		this.list.addAll(dataList);
		this.notifyDataSetChanged();		
	}
	@Override
	public List<Good> getData() {
		// Returns the live list rather than a copy.
		return this.list;
	}
	
	public class ViewHolder {
		public ImageView iv;
		public TextView name_tv;
		public TextView subtitle_tv;
		public TextView price_tv;
		public TextView percent_tv;
		public TextView commentsSum_tv;
		
	}
}
