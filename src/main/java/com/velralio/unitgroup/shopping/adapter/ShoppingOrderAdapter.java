/*
 * Shows the items of an order as read-only rows: picture, name, price and quantity shown as "x N".
 * A type of "integral" prices items in points and shows the cash price struck through; any other
 * value shows only the cash price. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.velralio.unitgroup.shopping.adapter;

import android.app.Activity;
import android.graphics.Paint;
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

import java.util.List;

public class ShoppingOrderAdapter extends BaseAdapter {

	private Activity activity;
	private List<Good> list;
	private ImageLoader imageLoader;
	private String type;

	public ShoppingOrderAdapter(Activity activity, List<Good> list,
			String type) {
		this.list = list;
		this.activity = activity;
		// Must not be null, since getView calls equals on it for every row.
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
		View v = convertView;
		ViewHolder viewholder = null;
		// Child views are looked up only for a new row; recycled rows reuse the cached holder.
		if (v == null) {
			v = LayoutInflater.from(activity).inflate(R.layout.item_shopping_order, null);
			viewholder = new ViewHolder();
			viewholder.iv = (ImageView)v.findViewById(R.id.item_shopping_order_iv);
			viewholder.name_tv = (TextView) v.findViewById(R.id.item_shopping_order_name_tv);
			viewholder.price_tv = (TextView) v.findViewById(R.id.item_shopping_order_price_tv);
			viewholder.oldPrice_tv = (TextView) v.findViewById(R.id.item_shopping_order_old_price_tv);
			viewholder.num_tv = (TextView) v.findViewById(R.id.item_shopping_order_num_tv);
			v.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) v.getTag();
		}
		
		Good good = list.get(position);
		imageLoader.displayImage(good.getGoodpic(),
				viewholder.iv, ToolImage.getFadeOptions(
						R.drawable.ic_default_small,
						R.drawable.ic_default_small,
						R.drawable.ic_default_small));
		viewholder.name_tv.setText(good.getGoodname());
		if(type.equals("integral")){
			viewholder.price_tv.setText(good.getGoodintegral() + "积分");
			// The cash price appears beside the points price, and the strike-through comes from
			// the paint flag.
			viewholder.oldPrice_tv.setText("￥" + good.getGoodprice());//设置原价
			viewholder.oldPrice_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//设置中划线
			viewholder.oldPrice_tv.setVisibility(View.VISIBLE);
		}else{
			// Cash orders set only the price; oldPrice_tv keeps whatever visibility the layout or
			// a recycled row left it with.
			viewholder.price_tv.setText("￥" + good.getGoodprice());
		}
		// For example, a goodnumber of 2 shows "x 2".
		viewholder.num_tv.setText("x " + good.getGoodnumber());
		return v;
	}
	
	public class ViewHolder{
		public ImageView iv;
		public TextView name_tv;
		public TextView price_tv;
		public TextView oldPrice_tv;
		public TextView num_tv;
	}
}
