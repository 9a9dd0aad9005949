package com.velralio.unitgroup.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.entity.Hotel;
import com.velralio.unitgroup.hotels.activity.HotelsOrderActivity;
import com.velralio.unitgroup.shopping.activity.OrderPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class OrderPayTest extends ShopTestBase {

	@Test
	public void hotelBookingShowsCostAndBalanceAndPayPlacesTheOrder() {
		int user = newUser();
		Intent in = new Intent().putExtra("hotel", new Gson().fromJson(server.store().find("hotels", "hotelid", 1), Hotel.class))
				.putExtra("roomid", 1).putExtra("name", "酒店").putExtra("price", 458);
		HotelsOrderActivity order = Robolectric.buildActivity(HotelsOrderActivity.class, in).setup().get();
		login(order, user);
		order.findViewById(R.id.hotel_order_checkin_info_rl).performClick();
		shadowOf(order).receiveResult(shadowOf(order).getNextStartedActivity(), 100,
				new Intent().putExtra("name", "李四").putExtra("tel", "13700000000"));
		order.findViewById(R.id.hotel_order_num_increase_btn).performClick();
		order.findViewById(R.id.hotel_order_post_btn).performClick();

		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, shadowOf(order).getNextStartedActivity()).setup().get();
		assertEquals("￥458.0", text(pay, R.id.order_pay_cost_tv));
		assertEquals("￥500", text(pay, R.id.order_pay_mine_money_tv));
		assertEquals("￥20", text(pay, R.id.order_pay_red_package_tv));
		pay.findViewById(R.id.order_pay_money_rl).performClick();
		waitUntil("hotel order", () -> !server.store().where("hotelorders", "userid", user).isEmpty());
		JsonObject placed = server.store().where("hotelorders", "userid", user).get(0);
		assertEquals("李四", placed.get("username").getAsString());
		assertEquals(2, placed.get("goodnumber").getAsInt());
		assertEquals(916, placed.get("totalprice").getAsInt());
	}

	@Test
	public void buyOrderDoesNotCrashAndPlacesNoHotelOrder() {
		int before = server.store().table("hotelorders").size();
		Intent in = new Intent(RuntimeEnvironment.getApplication(), OrderPayActivity.class).putExtra("type", "buy").putExtra("cost", 35.5);
		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, in).setup().get();
		assertEquals("￥35.5", text(pay, R.id.order_pay_cost_tv));
		pay.findViewById(R.id.order_pay_alipay_rl).performClick();
		waitUntil("pay answer", () -> "支付失败！".equals(toast()));
		assertEquals(before, server.store().table("hotelorders").size());
		assertTrue(!pay.isFinishing());
	}
}
