/*
 * Books a hotel room through the app's screens and checks what reaches the server: hotel 1's
 * detail, the order screen with stay dates and room count, guest details from the check-in screen
 * returned as an activity result, payment, and the hotel tab of the orders list. A second test
 * checks the refusals along the way: booking without login, ordering without check-in details, and
 * bad check-in input. detail() must run first, because it loads the room list that book() reads.
 */
package com.velralio.unitgroup.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.activity.LoginActivity;
import com.velralio.unitgroup.entity.Order;
import com.velralio.unitgroup.hotels.activity.HotelsCheckInActivity;
import com.velralio.unitgroup.hotels.activity.HotelsDetailActivity;
import com.velralio.unitgroup.hotels.activity.HotelsOrderActivity;
import com.velralio.unitgroup.mine.activity.MyOrderActivity;
import com.velralio.unitgroup.shopping.activity.OrderPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

public class HotelsBookingTest extends ShopTestBase {

	/** Hotel 1's detail with its rooms loaded; the cheapest, 经济单人房 at 298, comes first. */
	private static HotelsDetailActivity detail() {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), HotelsDetailActivity.class).putExtra("hotelid", 1);
		HotelsDetailActivity a = Robolectric.buildActivity(HotelsDetailActivity.class, in).setup().get();
		ListView rooms = (ListView) a.findViewById(R.id.hotel_detail_room_lv);
		// Waits until the room list has an adapter, so that book() can read row 0.
		waitUntil("rooms", () -> rooms.getAdapter() != null);
		return a;
	}

	/** Taps the first room's book button; returns what it starts. */
	private static Intent book(HotelsDetailActivity a) {
		ListView rooms = (ListView) a.findViewById(R.id.hotel_detail_room_lv);
		rooms.getAdapter().getView(0, null, rooms).findViewById(R.id.item_hotel_room_book_btn).performClick();
		// Returns null if the tap started nothing.
		return shadowOf(a).getNextStartedActivity();
	}

	private static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		// Formats the date fromToday days away as yyyy-MM-dd, the form compared with the dates the
		// server stores.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	@Test
	public void bookedRoomIsPaidAndListedInMyHotelOrders() {
		HotelsDetailActivity a = detail();
		int user = newUser();
		login(a, user);
		// the stay chosen on the date screen: two nights from tomorrow
		a.getSharedPreferences("date", Context.MODE_PRIVATE).edit().putString("dateIn", day(1)).putString("dateOut", day(3)).commit();
		ActivityController<HotelsOrderActivity> c = Robolectric.buildActivity(HotelsOrderActivity.class, book(a)).setup();
		HotelsOrderActivity o = c.get();
		// One more room makes 298 x 2 nights x 2 rooms = 1192.
		o.findViewById(R.id.hotel_order_num_increase_btn).performClick();
		assertEquals("福州西湖大酒店经济单人房 298元 共2晚 2 1192元", text(o, R.id.hotel_order_name_tv) + " "
				+ text(o, R.id.hotel_order_price_tv) + " " + text(o, R.id.hotel_order_date_days_tv) + " "
				+ text(o, R.id.hotel_order_num_tv) + " " + text(o, R.id.hotel_order_cost_tv));

		// the guest, from the check-in screen; its result arrives as the order screen comes back
		o.findViewById(R.id.hotel_order_checkin_info_rl).performClick();
		Intent asked = shadowOf(o).getNextStartedActivityForResult().intent;
		// The order screen is paused and stopped while the check-in screen runs, and it is
		// restarted before the result is handed over and it resumes.
		c.pause().stop();
		HotelsCheckInActivity in = Robolectric.buildActivity(HotelsCheckInActivity.class, asked).setup().get();
		((EditText) in.findViewById(R.id.hotel_checkin_name_tv)).setText("李四");
		((EditText) in.findViewById(R.id.hotel_checkin_tel_tv)).setText("13912345678");
		in.findViewById(R.id.hotel_checkin_ok_btn).performClick();
		c.restart().start();
		// receiveResult hands the check-in screen's result code and intent to the order screen, as
		// a returning result would be.
		shadowOf(o).receiveResult(asked, shadowOf(in).getResultCode(), shadowOf(in).getResultIntent());
		c.resume();
		assertEquals("姓名：李四 电话：13912345678", text(o, R.id.hotel_order_checkin_info_name_tv) + " "
				+ text(o, R.id.hotel_order_checkin_info_tel_tv));

		o.findViewById(R.id.hotel_order_post_btn).performClick();
		Intent pay = shadowOf(o).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		OrderPayActivity p = Robolectric.buildActivity(OrderPayActivity.class, pay).setup().get();
		p.findViewById(R.id.order_pay_money_rl).performClick();
		// The wait polls the store until the user's hotel order appears.
		waitUntil("hotel order", () -> !server.store().where("hotelorders", "userid", user).isEmpty());
		JsonObject order = server.store().where("hotelorders", "userid", user).get(0);
		// the stored total is the server's own room price x nights x rooms
		assertEquals("1 4 2 " + day(1) + " " + day(3) + " 李四 13912345678 1192",
				String.join(" ", new String[] { order.get("hotelid").getAsString(), order.get("roomid").getAsString(),
						order.get("goodnumber").getAsString(), order.get("startdate").getAsString(),
						order.get("enddate").getAsString(), order.get("username").getAsString(),
						order.get("usertel").getAsString(), order.get("totalprice").getAsString() }));

		// 我的订单, hotel tab
		MyOrderActivity m = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("type", "good")).setup().get();
		SwipeRefreshLayout srl = (SwipeRefreshLayout) m.findViewById(R.id.mine_order_swipeRefreshLayout);
		// Waits for the goods-order load to end before switching to the hotel tab.
		waitUntil("goods orders", () -> !srl.isRefreshing());
		m.findViewById(R.id.mine_order_hotel_rb).performClick();
		ListView lv = (ListView) m.findViewById(R.id.mine_order_lv);
		// The user's single booking is the only hotel order in the list.
		waitUntil("hotel orders", () -> lv.getAdapter().getCount() == 1);
		assertEquals("福州西湖大酒店经济单人房", ((Order) lv.getAdapter().getItem(0)).getHotelname()
				+ ((Order) lv.getAdapter().getItem(0)).getRoomname());
	}

	@Test
	public void bookingRefusesGuestsNotLoggedInAndMissingCheckIn() {
		HotelsDetailActivity a = detail();
		// Without login, the book button leads to LoginActivity; after user 1 logs in, the same
		// tap opens the order screen.
		assertEquals(LoginActivity.class.getName(), book(a).getComponent().getClassName());
		login(a, 1);
		HotelsOrderActivity o = Robolectric.buildActivity(HotelsOrderActivity.class, book(a)).setup().get();
		// Subtracting at one room still leaves one, so the count does not go below 1.
		o.findViewById(R.id.hotel_order_num_subtract_btn).performClick();
		assertEquals("1", text(o, R.id.hotel_order_num_tv));
		o.findViewById(R.id.hotel_order_post_btn).performClick();
		assertEquals("您还未填写入住信息！", toast());
		assertNull(shadowOf(o).getNextStartedActivity());

		// Built with no extras, on its own, to check its input checks.
		HotelsCheckInActivity in = Robolectric.buildActivity(HotelsCheckInActivity.class).setup().get();
		in.findViewById(R.id.hotel_checkin_ok_btn).performClick();
		assertEquals("姓名不能为空！", toast());
		((EditText) in.findViewById(R.id.hotel_checkin_name_tv)).setText("李四");
		((EditText) in.findViewById(R.id.hotel_checkin_tel_tv)).setText("12345678901");
		in.findViewById(R.id.hotel_checkin_ok_btn).performClick();
		// The name together with this number is still refused, and the screen stays open.
		assertEquals("手机号码输入有误！", toast());
		assertFalse(in.isFinishing());
	}
}
