/*
 * Shows the vouchers of one Entertainment venue, each row holding a styled voucher name and a
 * button labelled with the price. The voucher list and the venue are passed in at construction and
 * kept by reference. When a row's button is pressed, UserUtil decides the target: a logged-in user
 * goes to EntertainmentOrderActivity with the venue and that row's voucher as extras, and anyone
 * else goes to LoginActivity. Rows are recycled with a ViewHolder stored in each view's tag.
 */
package com.velralio.unitgroup.entertainment.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.activity.LoginActivity;
import com.velralio.unitgroup.entertainment.activity.EntertainmentOrderActivity;
import com.velralio.unitgroup.entity.Entertainment;
import com.velralio.unitgroup.entity.Voucher;
import com.velralio.unitgroup.util.SpanBuilderText;
import com.velralio.unitgroup.util.UserUtil;

import java.util.List;

public class VoucherAdapter extends BaseAdapter {

	/**
	 * Kept as the caller's list; a null list gives zero rows through getCount.
	 */
	private List<Voucher> list;
	private Activity activity;

	/**
	 * The same venue is used for every row and sent to the order screen with the chosen voucher.
	 */
	private Entertainment entertainment;

	private UserUtil userUtil;

	public VoucherAdapter(Activity activity, List<Voucher> list,
			Entertainment entertainment) {
		this.list = list;
		this.activity = activity;
		this.entertainment = entertainment;
		// Created once, but checkUser is called on each click, so login state is read when the
		// button is pressed, not when the row is drawn.
		this.userUtil = new UserUtil(activity);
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

	@SuppressLint("NewApi")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewholder;
		// Views are looked up only for a freshly inflated row; recycled rows reuse the holder from
		// the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.item_entertainment_voucher, null);
			viewholder = new ViewHolder();
			viewholder.name_tv = (TextView) convertView
					.findViewById(R.id.item_entertainment_voucher_name_tv);
			viewholder.book_btn = (Button) convertView
					.findViewById(R.id.item_entertainment_voucher_price_btn);

			convertView.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		final Voucher voucher = list.get(position);
		// The name is set as a span built with the yellow colour resource and a normal typeface;
		// the remaining int arguments go to SpanBuilderText as they stand.
		SpannableStringBuilder spanBuilder = SpanBuilderText.change(activity,
				R.color.yellow, voucher.getName(), Typeface.NORMAL, 0, 0, 5);
		viewholder.name_tv.setText(spanBuilder);
		// A price of 50 is labelled "50元".
		viewholder.book_btn.setText(voucher.getPrice() + "元");
		// A new listener is set on every bind, so a recycled button books the voucher at its
		// current position.
		viewholder.book_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (userUtil.checkUser()) {
					Intent intent = new Intent(activity,
							EntertainmentOrderActivity.class);
					intent.putExtra("entertainment", entertainment);
					// position is final, so the click reads the same voucher this row was bound
					// to.
					intent.putExtra("voucher", list.get(position));
					activity.startActivity(intent);
				}else {
					Intent intent = new Intent(activity,
							LoginActivity.class);
					activity.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds the row's child views between binds so getView skips findViewById on recycled rows.
	 */
	public class ViewHolder {

		public TextView name_tv;

		public TextView price_tv;

		public Button book_btn;

		public Button detail_btn;

	}

}
