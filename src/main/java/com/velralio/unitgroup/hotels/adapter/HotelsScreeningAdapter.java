/*
 * Shows a single-choice list of option strings as radio buttons, with mSelect holding the checked
 * position. Tapping a row calls refresh, which redraws only when the selection changes, and stores
 * the position in preferences under a key picked by type. getView sets each button's checked state
 * explicitly, so recycled rows show the right selection.
 */
package com.velralio.unitgroup.hotels.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.util.PreferenceUtils;

import java.util.List;

public class HotelsScreeningAdapter extends BaseAdapter {

	private List<String> list;
	private Activity activity;
	/**
	 * The initial value comes from the constructor's select argument; -1 or any out-of-range value
	 * leaves every row unchecked.
	 */
	private int mSelect = 0;
	/**
	 * Static, so it is shared by all instances and holds whichever position was clicked last in
	 * any of them.
	 */
	private static int cposition = 0;
	private String type;

	public HotelsScreeningAdapter(Activity activity, List<String> list,
			int select, String type) {
		this.list = list;
		this.activity = activity;
		mSelect = select;
		this.type = type;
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
		View v = convertView;
		ViewHolder viewholder;
		if (v == null) {
			v = LayoutInflater.from(activity).inflate(
					R.layout.item_hotel_screening, null);
			viewholder = new ViewHolder();

			viewholder.rb = (RadioButton) v
					.findViewById(R.id.item_hotel_screening_rb);

			v.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) v.getTag();
		}
		viewholder.rb.setText(list.get(position));

		// Set both ways on every bind, since a recycled row may still be checked from another
		// position.
		if (mSelect == position) {
			viewholder.rb.setChecked(true);
		} else {
			viewholder.rb.setChecked(false);
		}
		// A new listener per bind carries the row's position in its own field.
		viewholder.rb.setOnClickListener(new viewClick(position));

		return v;
	}

	public void refresh(int positon) {

		// Tapping the already-selected row skips the redraw but still rewrites the preference.
		if (positon != mSelect) {
			mSelect = positon;
			this.notifyDataSetChanged();
		}
	}

	public class ViewHolder {
		public RadioButton rb;
	}

	private class viewClick implements View.OnClickListener {
		int currentPosition = 0;

		public viewClick(int position) {
			this.currentPosition = position;
		}

		@Override
		public void onClick(View v) {
			refresh(currentPosition);
			cposition = currentPosition;
			// Any type other than "bed" or "breakfast" is saved under "area"; a null type throws
			// here.
			if (type.equals("bed")) {
				PreferenceUtils.setPrefInt(activity, "bed", cposition);
			} else if (type.equals("breakfast")) {
				PreferenceUtils.setPrefInt(activity, "breakfast", cposition);
			} else {
				PreferenceUtils.setPrefInt(activity, "area", cposition);
			}

		}
	}

}
