/*
 * Single-choice list of text rows used for category pickers and, through AreaItemAdapter, for area
 * pickers. Each row is one TextView; label turns an item into its text, so a subclass only
 * overrides that. selectedPosition marks the highlighted row: a click stores the row, redraws with
 * notifyDataSetChanged, then calls the listener. setSelectedPositionNoNotify swaps the list and
 * selection without redrawing, so the screen updates only once notifyDataSetChanged is called.
 */
package com.velralio.unitgroup.home.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.entity.CategoryDetail;

import java.util.List;

/**
 * 分类选择列表（弹出窗口中的一、二、三级分类）
 */
public class CategralItemAdapter extends BaseAdapter {
	private Context context;
	private List<?> list;
	/**
	 * -1 matches no position, so no row starts highlighted.
	 */
	private int selectedPosition = -1;
	private int selectedBgRes;
	private int selectorRes;
	/**
	 * Size in sp, applied to each row in getView; a new value shows on rows bound after the next
	 * redraw.
	 */
	private int textSize = 15;
	private OnItemClickListener onItemClickListener;

	public CategralItemAdapter(Context context, List<?> list,
			int selectedBgRes, int selectorRes) {
		this.context = context;
		this.list = list;
		this.selectedBgRes = selectedBgRes;
		this.selectorRes = selectorRes;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public void setSelectedPositionNoNotify(int position, List<?> list) {
		this.list = list;
		this.selectedPosition = position;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			// Passing the parent with false gives the row the parent's layout params without
			// attaching it; the list view attaches it itself.
			tv = (TextView) LayoutInflater.from(context).inflate(
					R.layout.item_categral, parent, false);
		} else {
			tv = (TextView) convertView;
		}
		tv.setText(label(list.get(position)));
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		// Both branches set a background because rows are recycled; without the else, a row reused
		// from the selected position would keep the highlight.
		if (position == selectedPosition) {
			tv.setBackgroundResource(selectedBgRes);
		} else {
			tv.setBackgroundResource(selectorRes);
		}
		// A new listener on each bind captures this row's final position, replacing the one a
		// recycled view carried.
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedPosition = position;
				// Redraws so the old highlight clears and the new one shows; the listener runs
				// after selectedPosition is already updated.
				notifyDataSetChanged();
				if (onItemClickListener != null) {
					onItemClickListener.onItemClick(v, position);
				}
			}
		});
		return tv;
	}

	/** The text of a row: a category's name here, an area's name in AreaItemAdapter. */
	protected String label(Object item) {
		// Casts, so a list of any other item type throws ClassCastException on the first bind.
		return ((CategoryDetail) item).getTypename();
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
