/*
 * Shows the details of one Room passed as a serializable "room" extra: name, picture, capacity,
 * breakfast, a services grid and an intro text. The back icon finishes the activity. initViews
 * dereferences room, so onCreate has to read the extra before calling it.
 */
package com.velralio.unitgroup.hotels.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.entity.PhotoUrl;
import com.velralio.unitgroup.entity.Room;
import com.velralio.unitgroup.hotels.adapter.HotelsServiceAdapter;
import com.velralio.unitgroup.util.ToolImage;
import com.velralio.unitgroup.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class RoomDetailActivity extends Activity implements View.OnClickListener {
	private TextView nameTv, serviceTv, numberTv, breakfastTv;
	private ImageView iv, backIv;
	private MyGridView serviceGv;
	private List<PhotoUrl> imgUrl = new ArrayList<PhotoUrl>();
	private ImageLoader imageLoader;
	private Room room;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_room_detail);
		// Precondition: the launching intent carries a Room under "room"; initViews uses it
		// without a check.
		room = (Room) this.getIntent().getSerializableExtra("room");

		initViews();
		setOnClicks();
	}

	private void initViews() {
		// The loader has to exist before the room picture is displayed further down.
		imageLoader = ToolImage.initImageLoader(this);

		nameTv = (TextView) findViewById(R.id.room_detail_name_tv);

		backIv = (ImageView) findViewById(R.id.room_detail_back_iv);
		iv = (ImageView) findViewById(R.id.room_detail_iv);
		numberTv = (TextView) findViewById(R.id.room_detail_people_tv);
		breakfastTv = (TextView) findViewById(R.id.room_detail_breakfast_tv);
		serviceGv = (MyGridView) findViewById(R.id.room_detail_service_gv);

		serviceTv = (TextView) findViewById(R.id.room_detail_service_tv);

		nameTv.setText(room.getRoomname());
		imageLoader.displayImage(room.getRoompic(), iv, ToolImage
				.getFadeOptions(R.drawable.ic_default_big,
						R.drawable.ic_default_big, R.drawable.ic_default_big));
		// Capacity renders as e.g. "可住2人" for a number of 2.
		numberTv.setText("可住" + room.getNumber() + "人");
		// Only 0 means no breakfast; any other value, negative ones included, shows breakfast as
		// included.
		if (room.getBreakfast() == 0) {
			breakfastTv.setText("不包早餐");
		} else {
			breakfastTv.setText("包早餐");
		}

		// The room's service list goes straight to the grid adapter.
		serviceGv.setAdapter(new HotelsServiceAdapter(this, room
				.getRoomservice()));
		serviceTv.setText(room.getRoomintro());
	}

	private void setOnClicks() {
		backIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back icon is registered, so only that branch can run.
		switch (v.getId()) {
		case R.id.room_detail_back_iv:
			finish();
			break;
		default:
			break;
		}
	}
}
