/*
 * Robolectric tests of the Mine tab's favourites list and balance records. They reuse
 * MyOrderTest's screen helpers and seed the shared store through add(). Each test makes a new
 * user, so its rows never mix with other tests' data. Lists load 10 rows a page, and scrolling to
 * row 9 fetches the next page.
 */
package com.velralio.unitgroup.mine;

import static com.velralio.unitgroup.mine.MyOrderTest.item;
import static com.velralio.unitgroup.mine.MyOrderTest.list;
import static com.velralio.unitgroup.mine.MyOrderTest.mine;
import static com.velralio.unitgroup.mine.MyOrderTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.activity.MainActivity;
import com.velralio.unitgroup.mine.activity.MyFavoritesActivity;
import com.velralio.unitgroup.mine.activity.MyMoneyActivity;
import com.velralio.unitgroup.products.activity.ProductsDetailActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Favourites and balance records, from the Mine tab. */
public class MineListsTest extends ShopTestBase {

	/**
	 * fields alternates names and values. Every value is stored as a JSON string, so numbers such
	 * as userid land as strings.
	 */
	private static void add(String table, String... fields) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < fields.length; i += 2)
			o.addProperty(fields[i], fields[i + 1]);
		synchronized (server.store()) {
			server.store().table(table).add(o);
		}
	}

	@Test
	public void favouritesByPageOpenAddToCartAndRemove() {
		int u = newUser();
		for (int g = 1; g <= 11; g++)
			add("favorites", "userid", "" + u, "goodid", "" + g, "favoritetime", String.format("2024-05-%02d 10:00", g));
		MyFavoritesActivity a = open(mine(u), R.id.mine_collection_ll, MyFavoritesActivity.class);
		ListView lv = list(a, R.id.mine_order_un_lv, 10);
		lv.setSelection(9);
		waitUntil("second page", () -> lv.getCount() == 11);
		// Row 0 is good 11, the favourite with the latest time, so the list runs newest first.
		View r = item(lv, 0);
		assertEquals("收藏时间：2024-05-11 10:00 安溪铁观音250g 价格：￥128.0", text(r, R.id.item_mine_favorites_date_tv) + " "
				+ text(r, R.id.item_mine_favorites_name_tv) + " " + text(r, R.id.item_mine_favorites_price_tv));
		r.findViewById(R.id.item_mine_favorites_product_rl).performClick();
		Intent good = shadowOf(a).getNextStartedActivity();
		assertEquals(ProductsDetailActivity.class.getName(), good.getComponent().getClassName());
		assertEquals(11, good.getIntExtra("goodid", 0));

		// action2 removes the favourite: the list drops to 10 rows and good 11 leaves the store.
		r.findViewById(R.id.item_mine_favorites_action2_tv).performClick();
		waitUntil("removed", () -> lv.getCount() == 10);
		assertEquals("取消成功", toast());
		assertTrue(server.store().where("favorites", "userid", u).stream().noneMatch(f -> f.get("goodid").getAsInt() == 11));

		// After the removal, row 0 is good 10. Its action adds it to the cart, finishes the screen
		// and starts the main screen, which must open on tab 1.
		item(lv, 0).findViewById(R.id.item_mine_favorites_action_tv).performClick();
		waitUntil("added to cart", a::isFinishing);
		assertEquals("加入购物车成功！", toast());
		assertEquals(10, server.store().find("cart", "userid", u).get("goodid").getAsInt());
		Intent cart = shadowOf(a).getNextStartedActivity();
		Robolectric.buildActivity(MainActivity.class, cart).setup();
		assertEquals(1, MainActivity.mTabHost.getCurrentTab());
	}

	@Test
	public void balanceLineOpensTheBalanceRecords() {
		int u = newUser();
		// Two records; the list shows the later one first.
		add("accounts", "userid", "" + u, "content", "账户充值", "money", "+100.00", "time", "2024-05-01 10:00:00");
		add("accounts", "userid", "" + u, "content", "支付订单", "money", "-20.50", "time", "2024-05-02 10:00:00");
		MyMoneyActivity a = open(mine(u), R.id.mine_money_tv, MyMoneyActivity.class);
		ListView lv = list(a, R.id.more_message_lv, 2);
		for (int i = 0; i < 2; i++) {
			View r = item(lv, i);
			assertEquals(i == 0 ? "支付订单 2024-05-02 10:00:00 -20.50元" : "账户充值 2024-05-01 10:00:00 +100.00元", text(r, R.id.item_money_content_tv) + " "
					+ text(r, R.id.item_money_time_tv) + " " + text(r, R.id.item_money_money_tv));
		}
		// After that short page, a refresh that brings a full one lets the next page load again.
		for (int d = 3; d <= 11; d++)
			add("accounts", "userid", "" + u, "content", "支付订单", "money", "-1.00", "time", String.format("2024-05-%02d 10:00:00", d));
		// The first load returned 2 rows, fewer than a page. The nine records added above make 11,
		// so the refresh brings a full page of 10, and scrolling to row 9 must fetch the 11th.
		pullToRefresh(a.findViewById(R.id.more_message_swipeRefreshLayout));
		waitUntil("refreshed", () -> lv.getCount() == 10);
		lv.setSelection(9);
		waitUntil("second page", () -> lv.getCount() == 11);
	}
}
