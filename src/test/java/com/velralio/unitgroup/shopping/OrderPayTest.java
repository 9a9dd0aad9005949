/*
 * Tests OrderPayActivity, reached from a hotel booking and from an entertainment order, against
 * the balances and order rows in the server's store.
 */
package com.velralio.unitgroup.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
		assertEquals("￥916.0", text(pay, R.id.order_pay_cost_tv));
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
	public void payWithTooSmallABalanceIsRefusedAndChangesNothing() throws Exception {
		int user = newUser();
		server.store().find("users", "userid", user).addProperty("balance", 50);
		login(Robolectric.buildActivity(Activity.class).setup().get(), user);
		CartTest.act("addentertainmentorder&userid=" + user + "&entertainmentid=1&number=1&totalprice=68");
		JsonObject order = server.store().where("entertainmentorders", "userid", user).get(0);
		Intent in = new Intent().putExtra("type", "buy").putExtra("cost", 68.0).putExtra("orderno", order.get("orderno").getAsString());
		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, in).setup().get();
		pay.findViewById(R.id.order_pay_money_rl).performClick();
		waitUntil("refusal", () -> "账户余额不足！".equals(toast()));
		assertEquals("待付款", order.get("orderstatus").getAsString());
		assertEquals(50, server.store().find("users", "userid", user).get("balance").getAsInt());
		assertTrue(server.store().where("accounts", "userid", user).isEmpty());
		assertTrue(!pay.isFinishing());
	}
}
