/*
 * Lists the rooms of one hotel, each row with name, price, struck-through original price and two
 * buttons. The detail button opens RoomDetailActivity with the Room itself. The book button checks
 * login through UserUtil and then opens either HotelsOrderActivity with the hotel, room id,
 * combined name and price, or LoginActivity.
 */
package com.velralio.unitgroup.hotels.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.activity.LoginActivity;
import com.velralio.unitgroup.entity.Hotel;
import com.velralio.unitgroup.entity.Room;
import com.velralio.unitgroup.hotels.activity.HotelsOrderActivity;
import com.velralio.unitgroup.hotels.activity.RoomDetailActivity;
import com.velralio.unitgroup.util.UserUtil;

import java.util.List;

public class HotelsRoomsAdapter extends BaseAdapter {
	private List<Room> list;
	private Activity activity;
	private UserUtil u;
	/**
	 * The same Hotel goes into every booking intent, whichever row is tapped.
	 */
	private Hotel hotel;

	public HotelsRoomsAdapter(Activity activity, List<Room> list, Hotel hotel) {
		this.list = list;
		this.activity = activity;
		this.hotel = hotel;
		u = new UserUtil(activity);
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
			v = LayoutInflater.from(activity).inflate(R.layout.item_hotel_room,
					null);
			viewholder = new ViewHolder();

			viewholder.name_tv = (TextView) v
					.findViewById(R.id.item_hotel_room_name_tv);
			viewholder.price_tv = (TextView) v
					.findViewById(R.id.item_hotel_room_price_tv);
			viewholder.old_price_tv = (TextView) v
					.findViewById(R.id.item_hotel_room_old_price_tv);
			viewholder.detail_btn = (Button) v
					.findViewById(R.id.item_hotel_room_detail_btn);
			viewholder.book_btn = (Button) v
					.findViewById(R.id.item_hotel_room_book_btn);
			v.setTag(viewholder);
		} else {
			viewholder = (ViewHolder) v.getTag();
		}

		Room room = list.get(position);

		viewholder.name_tv.setText(room.getRoomname());
		viewholder.price_tv.setText(room.getPrice() + "");
		// An original price of 299 renders as "原价：299元".
		viewholder.old_price_tv.setText("原价：" + room.getOriginalprice() + "元");
		// The flag is set on every bind, so recycled rows keep the strike-through.
		viewholder.old_price_tv.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		// Listeners are rebuilt on each bind and capture this bind's final position, so a recycled
		// row opens the room it shows now.
		viewholder.detail_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到房间详情页面
				Intent intent = new Intent(activity, RoomDetailActivity.class);

				// RoomDetailActivity reads the room back under the same key "room".
				intent.putExtra("room", list.get(position));

				// Only the detail launch adds FLAG_ACTIVITY_NEW_TASK; the booking and login
				// launches don't.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		});
		viewholder.book_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When checkUser returns false, only LoginActivity opens and no booking starts;
				// the user has to tap book again afterwards.
				if (u.checkUser()) {
					// 跳转到房间订房页面
					Intent intent = new Intent(activity,
							HotelsOrderActivity.class);
					intent.putExtra("hotel", hotel);
					intent.putExtra("roomid", list.get(position).getRoomid());
					// The names are joined without a separator, e.g. "Sea View" + "Twin" gives
					// "Sea ViewTwin".
					intent.putExtra("name", hotel.getHotelname()
							+ list.get(position).getRoomname());
					intent.putExtra("price", list.get(position).getPrice());

					activity.startActivity(intent);
				} else {
					Intent intent = new Intent(activity, LoginActivity.class);
					activity.startActivity(intent);
				}
			}
		});
		return v;
	}

	public class ViewHolder {
		public TextView name_tv, price_tv, old_price_tv;
		public Button detail_btn, book_btn;
	}

}
