/*
 * Fills a list with one row per top-level category, each showing an icon chosen from the
 * category's type name, the name itself, and a nested grid built from that category's child items.
 * Rows are recycled through a ViewHolder stored in the view's tag, so inflation and view lookups
 * happen once per row view. On every bind a fresh grid adapter is built and given the row
 * position, so taps inside the grid can report which top-level category they belong to.
 */
package com.velralio.unitgroup.home.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.entity.CategoryDetail;
import com.velralio.unitgroup.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class CategoryDetailAdapter extends BaseAdapter {
	private Activity activity;
	private List<CategoryDetail> list;
	private List<CategoryDetail> categoryList = new ArrayList<CategoryDetail>();
	private List<CategoryDetail> categoryList2 = new ArrayList<CategoryDetail>();

	public CategoryDetailAdapter(List<CategoryDetail> list, Activity activity) {
		this.list = list;
		this.activity = activity;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, and getItem and getView then never run; with rows
		// present they index the list directly.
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
		// tag set below.
		if (view == null) {
			// 给listview中的每个item加载布局文件，并实例化里面的控件
			view = LayoutInflater.from(activity).inflate(
					R.layout.item_category_detail, null);
			viewholder = new ViewHolder();
			viewholder.iv = (ImageView) view
					.findViewById(R.id.item_categpry_detail_iv);
			viewholder.tv_name = (TextView) view
					.findViewById(R.id.item_categpry_detail_tv);
			viewholder.gv = (MyGridView) view
					.findViewById(R.id.item_categpry_detail_gv);
			view.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) view.getTag();
		}
		CategoryDetail c = list.get(position);
		// Matching uses exact string equality on the type name, and five names have an icon.
		if (c.getTypename().equals("体育器材")) {
			viewholder.iv
			.setBackgroundResource(R.drawable.ic_sports);
		}else if (c.getTypename().equals("日用家居")) {
			viewholder.iv
			.setBackgroundResource(R.drawable.ic_furniture);
		}else if (c.getTypename().equals("服饰鞋包")) {
			viewholder.iv
			.setBackgroundResource(R.drawable.ic_seafood);
		}else if (c.getTypename().equals("精选食品")) {
			viewholder.iv
			.setBackgroundResource(R.drawable.ic_specialties);
		}else if (c.getTypename().equals("化妆品")) {
			viewholder.iv
			.setBackgroundResource(R.drawable.ic_baby);
		}
		viewholder.tv_name.setText(c.getTypename());
		

		// The row's child items become the data for its nested grid.
		categoryList = list.get(position).getChilditem();
		
		
		
		// The row position passed here becomes the first-level index that the grid's click handler
		// sends on.
		viewholder.gv.setAdapter(new CategoryDetailGvAdapter(position,categoryList,activity));


		return view;
	}

	public class ViewHolder {
		public ImageView iv;
		private TextView tv_name;
		private MyGridView gv;
	}
}
