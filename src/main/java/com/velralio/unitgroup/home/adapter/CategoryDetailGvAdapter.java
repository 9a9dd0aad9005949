/*
 * Backs the nested grid inside one category row, showing each child category's name and opening
 * the product list for it when tapped. The parent row position arrives through the constructor and
 * is kept as the first-level index. The tapped cell's position plus one becomes the second-level
 * index, and the child's type id is sent as a string.
 */
package com.velralio.unitgroup.home.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.entity.CategoryDetail;
import com.velralio.unitgroup.products.activity.ProductsMainActivity;

import java.util.List;

public class CategoryDetailGvAdapter extends BaseAdapter {
	private Activity activity;
	private List<CategoryDetail> list;
	/**
	 * Position of the parent category row, sent unchanged as the "first" extra.
	 */
	private int first = 0;

	public CategoryDetailGvAdapter(int position,List<CategoryDetail> list, Activity activity) {
		this.first = position;
		this.list = list;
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
	public View getView(final int positon, View convertView, ViewGroup parent) {
		ViewHolder // 声明ViewHolder对象
		viewholder = null;
		View view = convertView;
		if (view == null) {
			// 给listview中的每个item加载布局文件，并实例化里面的控件
			view = LayoutInflater.from(activity).inflate(
					R.layout.item_category_detail_gridview, null);
			viewholder = new ViewHolder();
			viewholder.tv_name = (TextView) view
					.findViewById(R.id.item_category_detail_gridview_tv);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		final CategoryDetail c = list.get(positon);
		viewholder.tv_name.setText(c.getTypename());
		
		final ViewHolder holder = viewholder;
		
		// The listener is attached again on every bind, so it captures the current child and
		// position rather than those from an earlier use of a recycled view.
		holder.tv_name.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(activity, ProductsMainActivity.class);
				intent.putExtra("title", holder.tv_name.getText().toString());
				intent.putExtra("first", first);
				// The second level is one-based: tapping the first cell, position 0, sends 1.
				intent.putExtra("second", positon+1);
				// Appending an empty string turns the type id into text, so the extra is read back
				// as a String.
				intent.putExtra("typeid", c.getTypeid() + "");
				activity.startActivity(intent);
			}
		});

		return view;
	}

	public class ViewHolder {

		private TextView tv_name;
	}
}
