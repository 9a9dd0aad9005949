/*
 * Robolectric tests of the order screens reached from the Mine tab, plus static helpers that
 * MineListsTest and OrderReviewTest import. order() copies a seeded order in the shared store for
 * a given user, with a fresh id, order number and status. mine() builds the main screen logged in
 * on tab 2, open() and next() follow the intent a click starts, and list() and item() wait for
 * rows and scroll one into view. Each test makes a new user, drives the lists and row buttons, and
 * checks the order status the app writes back to the store.
 */
package com.velralio.unitgroup.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.activity.MainActivity;
import com.velralio.unitgroup.entity.Order;
import com.velralio.unitgroup.mine.activity.EntertainmentOrderDetailActivity;
import com.velralio.unitgroup.mine.activity.MyMoneyActivity;
import com.velralio.unitgroup.mine.activity.MyOrderActivity;
import com.velralio.unitgroup.mine.activity.OrderDetailActivity;
import com.velralio.unitgroup.mine.activity.UnOrderActivity;
import com.velralio.unitgroup.shopping.activity.OrderPayActivity;
import com.velralio.unitgroup.util.UserUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** My orders (all, by state), their row actions and details. */
public class MyOrderTest extends ShopTestBase {
	/**
	 * Static, so order numbers stay distinct across every test in the run, and a lookup by orderno
	 * finds a single row.
	 */
	private static int seq;

	/** Each test is a fresh app: drop the process-wide LocalBroadcastManager with earlier tests' receivers. */
	@Before
	public void freshLocalBroadcasts() {
		// Nulling the static instance makes the next getInstance call build a new, empty manager.
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
	}

	/** A copy of a seeded order for the user, with its own number and the given status. */
	static String order(String table, int seed, int userid, String status) {
		// Holding the lock makes the nextId read and the add a single step, so two inserts cannot
		// take the same orderid.
		synchronized (server.store()) {
			JsonObject o = server.store().find(table, "orderid", seed).deepCopy();
			// Example: if seq was 2 before the call, user 7 gets U7-3.
			String no = "U" + userid + "-" + (++seq);
			// The id comes from nextId on the same table, so the copy never clashes with its seed.
			o.addProperty("orderid", server.store().nextId(table, "orderid"));
			o.addProperty("orderno", no);
			o.addProperty("userid", userid);
			o.addProperty("orderstatus", status);
			server.store().table(table).add(o);
			return no;
		}
	}

	/**
	 * Returns the stored object itself; the detail test relies on this when it changes totalprice
	 * in place.
	 */
	static JsonObject row(String table, String orderno) {
		return server.store().find(table, "orderno", orderno);
	}

	/** The Mine tab of a new main screen, the user logged in. */
	static MainActivity mine(int userid) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		login(main, userid);
		// Tab 2 is Mine. Pending fragment transactions are run at once, so that tab's views can be
		// found right after.
		MainActivity.mTabHost.setCurrentTab(2);
		main.getSupportFragmentManager().executePendingTransactions();
		return main;
	}

	/** Clicks a view of the screen and opens the screen it starts. */
	static <T extends Activity> T open(Activity from, int id, Class<T> type) {
		from.findViewById(id).performClick();
		return next(from, type);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		// Fails at once if the click started a different screen, before anything is built.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	static ListView list(Activity a, int id, int count) {
		ListView lv = (ListView) a.findViewById(id);
		waitUntil(count + " rows", () -> lv.getCount() == count);
		return lv;
	}

	/** Row i of the list, scrolled into view. */
	static View item(ListView lv, int i) {
		// ListView keeps children only for visible rows. The row is therefore scrolled into view
		// and the looper idled first, and the child index is offset by the first visible position.
		lv.setSelection(i);
		shadowOf(Looper.getMainLooper()).idle();
		return lv.getChildAt(i - lv.getFirstVisiblePosition());
	}

	static MyOrderActivity myOrders(int userid) {
		return open(mine(userid), R.id.mine_order_rl, MyOrderActivity.class);
	}

	@Test
	public void allOrdersShowGoodsHotelAndEntertainmentTabsByPage() {
		int u = newUser();
		// Eleven unpaid orders plus one finished goods order make 12 goods rows: a page of 10 and
		// a second page of 2. The hotel and entertainment orders sit on their own tabs and are not
		// counted.
		for (int i = 0; i < 11; i++)
			order("orders", 1, u, "待付款");
		order("orders", 4, u, "交易成功");
		order("hotelorders", 1, u, "待评价");
		order("entertainmentorders", 2, u, "待评价");
		MyOrderActivity a = myOrders(u);
		ListView lv = list(a, R.id.mine_order_lv, 10);
		lv.setSelection(9);
		waitUntil("second page", () -> lv.getCount() == 12);
		// Row 0 is an unpaid copy with both action buttons visible; row 11, the finished order,
		// shows none.
		View first = item(lv, 0), last = item(lv, 11);
		assertEquals("下单时间：2024-05-10 09:30:00", text(first, R.id.item_mine_order_date_tv));
		assertEquals("安溪铁观音250g 价格：￥256 等待付款 去支付 取消订单", texts(first));
		assertEquals("福州鱼丸500g 价格：￥105 交易成功", texts(last));

		a.findViewById(R.id.mine_order_hotel_rb).performClick();
		waitUntil("hotel orders", () -> lv.getCount() == 1 && text(item(lv, 0), R.id.item_mine_order_single_name_tv).equals("福州西湖大酒店高级大床房"));
		a.findViewById(R.id.mine_order_entertainment_rb).performClick();
		waitUntil("entertainment orders", () -> lv.getCount() == 1 && texts(item(lv, 0)).equals("迷城密室逃脱 价格：￥158 等待评价 立即评价"));
	}

	/** Name, price, status and the visible buttons of an order row. */
	static String texts(View row) {
		String s = text(row, R.id.item_mine_order_single_name_tv) + " " + text(row, R.id.item_mine_order_price_tv) + " " + text(row, R.id.item_mine_order_tv);
		// Buttons hidden for an order's state are left out, so the string varies with the state.
		for (int id : new int[] { R.id.item_mine_order_action_tv, R.id.item_mine_order_action2_tv })
			if (row.findViewById(id).getVisibility() == View.VISIBLE)
				s += " " + text(row, id);
		return s;
	}

	@Test
	public void ordersByStateListOnlyThatStateAndPointsOrders() {
		int u = newUser();
		// Each tab below must list exactly one of these four orders, matched to nos by index; the
		// finished order must appear in none of them.
		String[] nos = { order("orders", 1, u, "待付款"), order("orders", 2, u, "待收货"), order("orders", 5, u, "待评价"),
				order("integralorders", 1, u, "待收货") };
		order("orders", 4, u, "交易成功");
		int[] tabs = { R.id.mine_pay_rl, R.id.mine_receive_rl, R.id.mine_comment_rl, R.id.mine_integral_rl };
		// Points orders show their price in points rather than money.
		String[] prices = { "价格：￥256", "价格：￥129", "价格：￥42.5", "积分：300" };
		MainActivity main = mine(u);
		for (int i = 0; i < tabs.length; i++) {
			ListView lv = list(open(main, tabs[i], UnOrderActivity.class), R.id.mine_order_un_lv, 1);
			assertEquals(prices[i], text(item(lv, 0), R.id.item_mine_order_price_tv));
			assertEquals(nos[i], ((Order) lv.getItemAtPosition(0)).getOrderno());
		}
	}

	@Test
	public void confirmReceiptAfterTheDialogMovesTheOrderToReview() {
		int u = newUser();
		// Both orders wait for receipt: the first is confirmed from All orders, the second from
		// the awaiting-receipt list.
		String mine = order("orders", 2, u, "待收货"), tab = order("orders", 2, u, "待收货");
		MainActivity main = mine(u);
		ListView lv = list(open(main, R.id.mine_order_rl, MyOrderActivity.class), R.id.mine_order_lv, 2);
		// The row order of the two copies is not fixed, so the index is found by order number.
		int i = mine.equals(((Order) lv.getItemAtPosition(0)).getOrderno()) ? 0 : 1;
		item(lv, i).findViewById(R.id.item_mine_order_action_tv).performClick();
		confirm();
		// In All orders the row stays, and only its status changes.
		waitUntil("row 待评价", () -> text(item(lv, i), R.id.item_mine_order_tv).equals("等待评价"));
		assertEquals("待评价", row("orders", mine).get("orderstatus").getAsString());

		ListView un = list(open(main, R.id.mine_receive_rl, UnOrderActivity.class), R.id.mine_order_un_lv, 1);
		item(un, 0).findViewById(R.id.item_mine_order_action_tv).performClick();
		confirm();
		// In the awaiting-receipt list, the confirmed row leaves the list.
		waitUntil("row gone", () -> un.getCount() == 0);
		assertEquals("待评价", row("orders", tab).get("orderstatus").getAsString());
	}

	@Test
	public void confirmReceiptInThePointsOrdersKeepsTheRowToReview() {
		int u = newUser();
		String no = order("integralorders", 1, u, "待收货");
		ListView lv = list(open(mine(u), R.id.mine_integral_rl, UnOrderActivity.class), R.id.mine_order_un_lv, 1);
		item(lv, 0).findViewById(R.id.item_mine_order_action_tv).performClick();
		confirm();
		waitUntil("row 等待评价", () -> lv.getCount() == 1 && text(item(lv, 0), R.id.item_mine_order_tv).equals("等待评价"));
		assertEquals("待评价", row("integralorders", no).get("orderstatus").getAsString());
	}

	private static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The message is checked before OK is pressed, so any dialog other than the receipt
		// confirmation fails the test.
		assertEquals("您确认货物已收到吗？", text(dialog.getWindow().getDecorView(), R.id.custom_dialog_message_tv));
		dialog.findViewById(R.id.custom_dialog_ok_btn).performClick();
	}

	@Test
	public void cancelAnUnpaidOrderInTheUnpaidAndPointsLists() {
		int u = newUser();
		// Each case pairs a table with the order number made in it; index i matches tabs[i].
		String[][] cases = { { "orders", order("orders", 1, u, "待付款") }, { "integralorders", order("integralorders", 1, u, "待付款") } };
		int[] tabs = { R.id.mine_pay_rl, R.id.mine_integral_rl };
		MainActivity main = mine(u);
		for (int i = 0; i < tabs.length; i++) {
			ListView lv = list(open(main, tabs[i], UnOrderActivity.class), R.id.mine_order_un_lv, 1);
			// action2 is the cancel button: the row leaves the list and the store marks the order
			// closed.
			item(lv, 0).findViewById(R.id.item_mine_order_action2_tv).performClick();
			waitUntil("row gone", () -> lv.getCount() == 0);
			assertEquals("取消成功", toast());
			assertEquals("交易关闭", row(cases[i][0], cases[i][1]).get("orderstatus").getAsString());
		}
	}

	@Test
	public void payFromMyOrdersTakesTheBalanceAndListsThePayment() {
		int u = newUser();
		// The balance is read before paying, so the expected values hold whatever balance newUser
		// gives.
		double balance = server.store().find("users", "userid", u).get("balance").getAsDouble();
		String no = order("orders", 5, u, "待付款");
		MyOrderActivity a = myOrders(u);
		View r = item(list(a, R.id.mine_order_lv, 1), 0);
		assertEquals("去支付", text(r, R.id.item_mine_order_action_tv));
		r.findViewById(R.id.item_mine_order_action_tv).performClick();
		OrderPayActivity pay = next(a, OrderPayActivity.class);
		// The screen shows the goods total of 42.5, but 52.5 leaves the balance, which is 42.5
		// plus the freight of 10 seen in the detail test.
		assertEquals("￥42.5", text(pay, R.id.order_pay_cost_tv));
		pay.findViewById(R.id.order_pay_money_rl).performClick();
		waitUntil("paid", pay::isFinishing);
		assertEquals("支付成功！", toast());
		assertEquals("待收货", row("orders", no).get("orderstatus").getAsString());
		assertEquals(balance - 52.5, server.store().find("users", "userid", u).get("balance").getAsDouble(), 0.001);
		// The saved user is cleared before mine() logs in again and builds a new main screen.
		new UserUtil(pay).clearUser();
		MainActivity main = mine(u);
		// The balance line shows whole units because the cast truncates; for example, 947.5 would
		// show as 947.
		assertEquals("账户余额：" + (int) (balance - 52.5) + "元", text(main, R.id.mine_money_tv));
		ListView records = list(open(main, R.id.mine_money_tv, MyMoneyActivity.class), R.id.more_message_lv, 1);
		assertEquals("支付订单" + no + " -52.50元", text(item(records, 0), R.id.item_money_content_tv) + " "
				+ text(item(records, 0), R.id.item_money_money_tv));
	}

	@Test
	public void detailsOfGoodsHotelAndEntertainmentOrders() {
		int u = newUser();
		String good = order("orders", 5, u, "待评价"), hotel = order("hotelorders", 2, u, "交易成功");
		// The stored row is changed in place, so the detail shows 19.8 as the goods price while
		// the paid amount stays 368.
		row("hotelorders", hotel).addProperty("totalprice", 19.8);
		order("entertainmentorders", 2, u, "待评价");
		MyOrderActivity a = myOrders(u);
		ListView lv = list(a, R.id.mine_order_lv, 1);
		item(lv, 0).findViewById(R.id.item_mine_order_single_rl).performClick();
		OrderDetailActivity d = next(a, OrderDetailActivity.class);
		waitUntil("goods order", () -> text(d, R.id.order_detail_number_tv).equals("订单号：" + good));
		// The goods detail joins its fields in screen order; freight shows as 10, and the paid
		// amount is goods plus freight.
		assertEquals("张三 13800138000 在线支付 送货上门 ￥42.5 ￥10 实付款：￥52.5 下单时间：2024-05-03 09:00:00 待评价", detail(d));
		assertEquals(1, ((ListView) d.findViewById(R.id.order_detail_lv)).getAdapter().getCount());

		a.findViewById(R.id.mine_order_hotel_rb).performClick();
		waitUntil("hotel row", () -> lv.getCount() == 1 && ((Order) lv.getItemAtPosition(0)).getOrderno().equals(hotel));
		item(lv, 0).findViewById(R.id.item_mine_order_single_rl).performClick();
		OrderDetailActivity h = next(a, OrderDetailActivity.class);
		waitUntil("hotel order", () -> text(h, R.id.order_detail_number_tv).equals("订单号：" + hotel));
		// Hotel orders have no delivery mode and no freight, so those two empty fields leave
		// double spaces.
		assertEquals("张三 13800138000 在线支付  ￥19.8  实付款：￥368 下单时间：2024-05-01 15:00:00 交易成功", detail(h));
		assertEquals(View.GONE, h.findViewById(R.id.order_detail_distribution_rl).getVisibility());
		// An empty totalprice makes the detail load fail: the screen must show the failure toast
		// and must not leave its loading dialog open.
		row("hotelorders", hotel).addProperty("totalprice", "");
		item(lv, 0).findViewById(R.id.item_mine_order_single_rl).performClick();
		next(a, OrderDetailActivity.class);
		waitUntil("failure shown", () -> "订单信息失败,请查看网络是否畅通！".equals(toast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		a.findViewById(R.id.mine_order_entertainment_rb).performClick();
		// The entertainment row is recognised by its entertainment name being set.
		waitUntil("entertainment row", () -> lv.getCount() == 1 && ((Order) lv.getItemAtPosition(0)).getEntertainmentname() != null);
		item(lv, 0).findViewById(R.id.item_mine_order_single_rl).performClick();
		EntertainmentOrderDetailActivity e = next(a, EntertainmentOrderDetailActivity.class);
		waitUntil("entertainment order", () -> text(e, R.id.entertainment_order_detail_cost_tv).equals("￥158"));
		assertEquals("2024-04-27 18:00:00", text(e, R.id.entertainment_order_detail_paytime_tv));
		assertEquals("2", text(e, R.id.entertainment_order_detail_num_tv));
	}

	private static String detail(Activity d) {
		// Fields are joined with single spaces, so an empty field shows up as two spaces in a row.
		StringBuilder s = new StringBuilder(text(d, R.id.order_detail_name_tv));
		for (int id : new int[] { R.id.order_detail_tel_tv, R.id.order_detail_pay_mode_tv, R.id.order_detail_distribution_mode_tv, R.id.order_detail_price_num_tv,
				R.id.order_detail_freight_num_tv, R.id.order_detail_cost_tv, R.id.order_detail_date_tv, R.id.tv_titlebar_title })
			s.append(" ").append(text(d, id));
		return s.toString();
	}
}
