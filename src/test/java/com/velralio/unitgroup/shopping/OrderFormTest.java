/*
 * Tests ShoppingOrderActivity and its address picker. form opens the order screen the way the
 * cart's checkout does, with the two default goods at 87.5 and freight 10, and address seeds
 * addresses on the server. Tests then click the form's views, hand picked results back with
 * receiveResult, and check the orders and cart rows in the store.
 */
package com.velralio.unitgroup.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.mine.activity.MyOrderActivity;
import com.velralio.unitgroup.shopping.activity.EditAddressActivity;
import com.velralio.unitgroup.shopping.activity.ReceiveAddressActivity;
import com.velralio.unitgroup.shopping.activity.ShoppingOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

public class OrderFormTest extends ShopTestBase {

	/** Adds an address on the server as EditAddressActivity does; the first one becomes the default. */
	static void address(int user, String name) throws Exception {
		// The address field is the name plus Road, so Home gives HomeRoad; the phone and region
		// codes are the same for every address.
		CartTest.act("addaddress&userid=" + user + "&username=" + name + "&mobile=13900001111&povince=350000&city=350100"
				+ "&area=350102&povinceName=F&cityName=Z&areaName=G&address=" + name + "Road&isdefault=0");
	}

	/**
	 * Builds the goods list from the goods rows behind the user's cart rows; buySum 87.5 matches
	 * only the two goods from userWithCart, and cartids needs two cart rows.
	 */
	private static ActivityController<ShoppingOrderActivity> form(int user) {
		login(Robolectric.buildActivity(Activity.class).setup().get(), user);
		ArrayList<Good> goods = new ArrayList<Good>();
		for (JsonObject row : server.store().where("cart", "userid", user)) {
			goods.add(new Gson().fromJson(server.store().find("goods", "goodid", row.get("goodid").getAsInt()), Good.class));
		}
		Intent in = new Intent().putExtra("type", "buy").putExtra("buySum", 87.5).putExtra("buyNum", CartTest.cartids(user))
				.putExtra("list", goods).putExtra("yunfei", 10);
		ActivityController<ShoppingOrderActivity> form = Robolectric.buildActivity(ShoppingOrderActivity.class, in).setup();
		// The form loads its address list behind a dialog; returning only once that dialog has
		// closed lets callers read the chosen address.
		waitUntil("address list", () -> !ShadowDialog.getLatestDialog().isShowing());
		return form;
	}

	@Test
	public void orderFormPicksAddressAndModesAndPlacesTheOrder() throws Exception {
		int user = CartTest.userWithCart();
		address(user, "Home");
		address(user, "Office");
		ShoppingOrderActivity form = form(user).get();
		assertEquals("Home", text(form, R.id.shopping_order_name_tv));
		assertEquals("￥87.5 ￥10 实付款：￥97.5", text(form, R.id.shopping_order_price_num_tv) + " "
				+ text(form, R.id.shopping_order_freight_num_tv) + " " + text(form, R.id.shopping_order_cost_tv));

		form.findViewById(R.id.shopping_order_rl).performClick();
		Intent pick = shadowOf(form).getNextStartedActivity();
		ReceiveAddressActivity receive = Robolectric.buildActivity(ReceiveAddressActivity.class, pick).setup().get();
		ListView lv = (ListView) receive.findViewById(R.id.shopping_address_lv);
		waitUntil("addresses", () -> lv.getChildCount() == 2);
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		assertTrue(receive.isFinishing());
		shadowOf(form).receiveResult(pick, shadowOf(receive).getResultCode(), shadowOf(receive).getResultIntent());
		assertEquals("OfficeRoad", text(form, R.id.shopping_order_address_tv));

		form.findViewById(R.id.shopping_order_pay_indoor_rb).performClick();
		form.findViewById(R.id.shopping_order_distribution_since_rb).performClick();
		form.findViewById(R.id.shopping_order_post_tv).performClick();
		waitUntil("order", () -> !server.store().where("orders", "userid", user).isEmpty());
		JsonObject order = server.store().where("orders", "userid", user).get(0);
		assertEquals("Office 货到付款 自提 87.5 2", order.get("username").getAsString() + " " + order.get("paytype").getAsString() + " "
				+ order.get("sendtype").getAsString() + " " + order.get("totalprice") + " " + order.getAsJsonArray("gooditems").size());
		assertTrue(server.store().where("cart", "userid", user).isEmpty());
		waitUntil("order list", () -> form.isFinishing());
		Intent next = shadowOf(form).getNextStartedActivity();
		assertEquals(MyOrderActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("good", next.getStringExtra("type"));
	}

	@Test
	public void addressListEmptiesWhenItsLastAddressIsGone() throws Exception {
		int user = newUser();
		address(user, "Home");
		login(Robolectric.buildActivity(Activity.class).setup().get(), user);
		ActivityController<ReceiveAddressActivity> receive = Robolectric.buildActivity(ReceiveAddressActivity.class).setup();
		ListView lv = (ListView) receive.get().findViewById(R.id.shopping_address_lv);
		waitUntil("address", () -> lv.getChildCount() == 1);
		CartTest.act("deleteaddress&addressid=" + server.store().where("addresses", "userid", user).get(0).get("addressid").getAsString());
		receive.pause().resume();
		waitUntil("no rows", () -> lv.getAdapter().getCount() == 0);
	}

	@Test
	public void submitWithoutAddressIsRefused() throws Exception {
		int user = CartTest.userWithCart();
		ShoppingOrderActivity form = form(user).get();
		form.findViewById(R.id.shopping_order_post_tv).performClick();
		assertEquals("您还未选择地址！", toast());
		assertEquals(2, server.store().where("cart", "userid", user).size());
	}

	@Test
	public void firstAddressAddedFromTheFormIsShownAndOrderedWith() throws Exception {
		int user = CartTest.userWithCart();
		ActivityController<ShoppingOrderActivity> form = form(user);
		form.get().findViewById(R.id.shopping_order_rl).performClick();
		Intent add = shadowOf(form.get()).getNextStartedActivity();
		assertEquals(EditAddressActivity.class.getName(), add.getComponent().getClassName());
		form.pause().stop();
		address(user, "Home");
		form.restart().resume();
		waitUntil("the new address", () -> text(form.get(), R.id.shopping_order_name_tv).equals("Home"));
		form.get().findViewById(R.id.shopping_order_post_tv).performClick();
		waitUntil("order", () -> !server.store().where("orders", "userid", user).isEmpty());
		assertEquals("HomeRoad", server.store().where("orders", "userid", user).get(0).get("useraddress").getAsString());
	}
}
