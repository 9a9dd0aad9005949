/*
 * Checks the hotel detail screens against the server: hotel 1's name, address, rating and rooms;
 * its links to comments, map, phone, date choice and room detail; and hotel 2's photo album by
 * category. open() builds the detail screen for a hotel id and returns its controller so a test
 * can cycle the lifecycle. follow() taps a view, asserts which activity it started and builds that
 * activity from the intent.
 */
package com.velralio.unitgroup.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.hotels.activity.HotelsDateActivity;
import com.velralio.unitgroup.hotels.activity.HotelsDetailActivity;
import com.velralio.unitgroup.hotels.activity.HotelsPhotoActivity;
import com.velralio.unitgroup.hotels.activity.LocationActivity;
import com.velralio.unitgroup.hotels.activity.RoomDetailActivity;
import com.velralio.unitgroup.products.activity.AdvPhotoActivity;
import com.velralio.unitgroup.products.activity.ProductsCommentsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class HotelsDetailTest extends ShopTestBase {

	private static ActivityController<HotelsDetailActivity> open(int hotelid) {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), HotelsDetailActivity.class).putExtra("hotelid", hotelid);
		// Returns the controller rather than the activity, so callers can pause, stop and resume
		// the screen.
		return Robolectric.buildActivity(HotelsDetailActivity.class, in).setup();
	}

	/** Taps the view and builds the activity it starts, after checking which one that is. */
	private static <T extends Activity> T follow(Activity from, int id, Class<T> to) {
		from.findViewById(id).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(to.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(to, next).setup().get();
	}

	@Test
	public void detailShowsHotelRoomsAndComments() {
		HotelsDetailActivity a = open(1).get();
		ListView rooms = (ListView) a.findViewById(R.id.hotel_detail_room_lv);
		ListView comments = (ListView) a.findViewById(R.id.hotel_detail_comments_lv);
		waitUntil("detail and comments", () -> rooms.getAdapter() != null && comments.getAdapter() != null);
		List<JsonObject> all = server.store().where("hotelcomments", "hotelid", 1);
		long good = all.stream().filter(c -> c.get("commentrank").getAsDouble() >= 4).count();
		// The percent is the number of good comments (rank 4 or above) times 100 over all
		// comments, using integer division; for example, 5 good out of 7 gives 500 / 7 = 71.
		assertEquals("福州西湖大酒店 鼓楼区湖滨路158号 " + good * 100 / all.size() + "% " + all.size() + "人评论",
				text(a, R.id.hotel_detail_name_tv) + " " + text(a, R.id.hotel_detail_address_tv) + " "
						+ text(a, R.id.hotel_detail_comments_percent_tv) + " " + text(a, R.id.hotel_detail_comments_num_tv));
		// The detail shows at most three comments.
		assertEquals(Math.min(3, all.size()), comments.getAdapter().getCount());
		// 4 rooms: 3 shown, then all of them from the "查看全部" row
		assertEquals(3, rooms.getAdapter().getCount());
		assertEquals("查看全部4房型", text(a, R.id.hotel_detail_room_all_tv));
		// Tapping the show-all row grows the same list in place to all four rooms.
		a.findViewById(R.id.hotel_detail_room_all_rl).performClick();
		assertEquals(4, rooms.getAdapter().getCount());

		ProductsCommentsActivity c = follow(a, R.id.hotel_detail_comments_rl, ProductsCommentsActivity.class);
		ListView lv = (ListView) c.findViewById(R.id.product_comments_lv);
		// The full comments screen lists every comment and labels its good tab with the same
		// count.
		waitUntil("all comments", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == all.size()
				&& text(c, R.id.product_comments_good_rb).equals("好评(" + good + ")"));
	}

	@Test
	public void detailOpensLocationPhoneDatesAndRoom() {
		ActivityController<HotelsDetailActivity> controller;
		synchronized (server.store()) { // address and phone, tapped before the detail has come, do nothing
			// The lock keeps the detail request waiting until the block ends, and only after that
			// does the test wait for the data.
			controller = open(1);
			controller.get().findViewById(R.id.hotel_detail_address_rl).performClick();
			controller.get().findViewById(R.id.hotel_detail_tel_ll).performClick();
			// Null means neither tap started anything.
			assertNull(shadowOf(controller.get()).getNextStartedActivity());
		}
		HotelsDetailActivity a = controller.get();
		ListView rooms = (ListView) a.findViewById(R.id.hotel_detail_room_lv);
		waitUntil("detail", () -> rooms.getAdapter() != null);

		LocationActivity map = follow(a, R.id.hotel_detail_address_rl, LocationActivity.class);
		// The map screen shows the hotel's longitude and latitude on two lines.
		assertEquals("经度: 119.2921\n纬度: 26.092", text(map, R.id.hotel_location_tv));

		a.findViewById(R.id.hotel_detail_tel_ll).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		// The phone row opens the dialer with the hotel's number rather than placing a call.
		assertEquals(Intent.ACTION_DIAL + " tel:0591-87800001", dial.getAction() + " " + dial.getData());

		// today and tomorrow until dates are chosen; then in 2 days for 3 nights
		assertEquals("共1晚", text(a, R.id.hotel_detail_date_days_tv));
		HotelsDateActivity dates = follow(a, R.id.hotel_detail_date_rl, HotelsDateActivity.class);
		Calendar in = Calendar.getInstance();
		in.add(Calendar.DAY_OF_MONTH, 2);
		((DatePicker) dates.findViewById(R.id.hotel_date_in_dp)).updateDate(in.get(Calendar.YEAR), in.get(Calendar.MONTH), in.get(Calendar.DAY_OF_MONTH));
		Calendar out = (Calendar) in.clone();
		out.add(Calendar.DAY_OF_MONTH, 3);
		((DatePicker) dates.findViewById(R.id.hotel_date_out_dp)).updateDate(out.get(Calendar.YEAR), out.get(Calendar.MONTH), out.get(Calendar.DAY_OF_MONTH));
		dates.findViewById(R.id.hotel_date_ok_btn).performClick();
		assertTrue(dates.isFinishing());
		// Cycling the detail screen back to resumed is what makes it show the chosen stay:
		// check-in in two days, for 3 nights.
		controller.pause().stop().restart().start().resume();
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(in.getTime()) + " 入住 共3晚",
				text(a, R.id.hotel_detail_date_checkday_tv) + " " + text(a, R.id.hotel_detail_date_days_tv));

		// the cheapest room comes first: 经济单人房, for one, no breakfast, one service icon
		rooms.getAdapter().getView(0, null, rooms).findViewById(R.id.item_hotel_room_detail_btn).performClick();
		// The room's detail button starts the room screen; this intent is built without checking
		// its class.
		Intent next = shadowOf(a).getNextStartedActivity();
		RoomDetailActivity room = Robolectric.buildActivity(RoomDetailActivity.class, next).setup().get();
		assertEquals("经济单人房 可住1人 不包早餐 20平米，1.2米单人床，不含早。", text(room, R.id.room_detail_name_tv) + " "
				+ text(room, R.id.room_detail_people_tv) + " " + text(room, R.id.room_detail_breakfast_tv) + " "
				+ text(room, R.id.room_detail_service_tv));
		// The room's service grid holds a single icon.
		assertEquals(1, ((GridView) room.findViewById(R.id.room_detail_service_gv)).getAdapter().getCount());
		room.findViewById(R.id.room_detail_back_iv).performClick();
		assertTrue(room.isFinishing());
	}

	@Test
	public void photoAlbumByCategory() {
		HotelsPhotoActivity p = follow(open(2).get(), R.id.hotel_detail_iv, HotelsPhotoActivity.class);
		GridView gv = (GridView) p.findViewById(R.id.hotel_photo_gv);
		// Hotel 2 has three photos in all, and two of them are room photos.
		waitUntil("all photos", () -> gv.getAdapter() != null && gv.getAdapter().getCount() == 3);
		p.findViewById(R.id.hotel_photo_room_rb).performClick();
		waitUntil("room photos", () -> gv.getAdapter().getCount() == 2);
		// Item 1 of the room grid opens the photo viewer with only that one image.
		shadowOf(gv).performItemClick(1);
		Intent next = shadowOf(p).getNextStartedActivity();
		assertEquals(AdvPhotoActivity.class.getName(), next.getComponent().getClassName());
		List<String> one = new ArrayList<String>();
		one.add(server.base() + "/img/hotelphoto9.jpg");
		// imageUrlList must equal a one-element list holding a URL under the server base.
		assertEquals(one, next.getExtras().get("imageUrlList"));
		// hotel 2 has no entertainment photos: the grid empties
		p.findViewById(R.id.hotel_photo_entertainment_rb).performClick();
		waitUntil("no photos", () -> gv.getAdapter().getCount() == 0);
	}
}
