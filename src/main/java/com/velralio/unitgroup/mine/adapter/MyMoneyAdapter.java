/*
 * Balance history adapter that also implements IDataAdapter, so rows arrive through
 * notifyDataChanged and are read back with getData. The list is created empty and owned by the
 * adapter, and each row shows content, time and the amount followed by "元". getView reuses rows
 * and caches the three text views in a ViewHolder tag.
 */
package com.velralio.unitgroup.mine.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.entity.Money;
import com.shizhefei.mvc.IDataAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 余额明细
 */
public class MyMoneyAdapter extends BaseAdapter implements IDataAdapter<List<Money>> {
	private Activity activity;
	/**
	 * Created up front so getCount and getData work before any data arrives.
	 */
	private List<Money> list = new ArrayList<Money>();

	public MyMoneyAdapter(Activity activity) {
		this.activity = activity;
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
					R.layout.item_my_money, null);
			viewholder = new ViewHolder();
			viewholder.content_tv = (TextView) convertView
					.findViewById(R.id.item_money_content_tv);
			viewholder.time_tv = (TextView) convertView
					.findViewById(R.id.item_money_time_tv);
			viewholder.money_tv = (TextView) convertView
					.findViewById(R.id.item_money_money_tv);
			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}
		Money money = list.get(position);
		viewholder.content_tv.setText(money.getContent());
		viewholder.time_tv.setText(money.getTime());
		// The amount string is shown as is, with only the suffix added.
		viewholder.money_tv.setText(money.getMoney() + "元");
		return convertView;
	}

	@Override
	public void notifyDataChanged(List<Money> data, boolean isRefresh) {
		// A refresh replaces all rows; otherwise data is appended, e.g. 20 rows plus a non-refresh
		// batch of 20 gives 40.
		if (isRefresh) {
			list.clear();
		}
		// A null data list throws NullPointerException here; an empty one just redraws.
		list.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public List<Money> getData() {
		// Returns the live list, not a copy, so editing it changes the rows without telling the
		// view to redraw.
		return list;
	}

	public class ViewHolder {
		public TextView content_tv, time_tv, money_tv;
	}
}
