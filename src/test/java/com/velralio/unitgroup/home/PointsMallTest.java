/*
 * Drives the points mall against the server's store: the points goods list reached from the Mine
 * tab, with sorting and a points range filter; the points detail with its comments and parameters;
 * quick add from the list; the points cart's totals, quantity change and deletion; and checkout
 * through payment. Helpers seed and read the store directly: inCart writes integralcart rows, cart
 * and points read data back, and loggedIn makes and logs in a fresh user. Each step builds the
 * next activity from the intent the previous one started, through next(), which also asserts the
 * target class, so the flow is checked link by link.
 */
package com.velralio.unitgroup.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.activity.LoginActivity;
import com.velralio.unitgroup.activity.MainActivity;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.home.activity.IntegralCartActivity;
import com.velralio.unitgroup.home.activity.IntegralExchangeActivity;
import com.velralio.unitgroup.home.activity.IntegralPayActivity;
import com.velralio.unitgroup.mine.activity.UnOrderActivity;
import com.velralio.unitgroup.products.activity.ProductsCommentsActivity;
import com.velralio.unitgroup.products.activity.ProductsDetailActivity;
import com.velralio.unitgroup.products.activity.ProductsParameterActivity;
import com.velralio.unitgroup.shopping.activity.ShoppingOrderActivity;
import com.velralio.unitgroup.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

/** The points mall: points goods list, detail, quick add, points cart, checkout and payment. */
public class PointsMallTest extends ShopTestBase {

	private static <T extends Activity> T open(Class<T> c, Intent intent) {
		// Runs the activity through setup, so its views are laid out and its loading has started
		// before it is returned.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static Intent next(Activity a, Class<?> target) {
		// Takes the next started intent and fails unless it targets the given class, then returns
		// it so the caller can build that activity.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(target.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Puts the points good into the user's points cart on the server, as addintegralcart does. */
	private static void inCart(int userid, int goodid, int number) {
		// Holding the store's lock keeps the id from nextId and the add of the row under one lock.
		synchronized (server.store()) {
			// Copies the good's fields from its integralgoods row, so goodid must exist there;
			// otherwise g is null and the copy fails.
			JsonObject g = server.store().find("integralgoods", "goodid", goodid), c = new JsonObject();
			c.addProperty("cartid", server.store().nextId("integralcart", "cartid"));
			c.addProperty("userid", userid);
			for (String f : new String[] { "goodid", "goodname", "goodpic", "goodprice", "goodintegral" })
				c.add(f, g.get(f));
			c.addProperty("goodnumber", number);
			server.store().table("integralcart").add(c);
		}
	}

	private static List<JsonObject> cart(int userid) {
		// Matches userid as a string here, whereas the cart table in HomeTabTest is queried with
		// an int.
		return server.store().where("integralcart", "userid", String.valueOf(userid));
	}

	private static int points(int userid) {
		return server.store().find("users", "userid", userid).get("userpoint").getAsInt();
	}

	/** A fresh server account, logged in. */
	private static int loggedIn() {
		int user = newUser();
		// login takes an activity, so a bare Activity is built only to serve as its context.
		login(Robolectric.buildActivity(Activity.class).create().get(), user);
		return user;
	}

	private static Good row(ListView lv, int i) {
		return (Good) lv.getAdapter().getItem(i);
	}

	@Test
	public void pointsListFromMineTabSortsFiltersAndOpensDetail() {
		MainActivity main = open(MainActivity.class, new Intent());
		int user = newUser();
		login(main, user);
		MainActivity.mTabHost.setCurrentTab(2);
		// Runs the pending fragment transactions so the tab's views exist before the click.
		main.getSupportFragmentManager().executePendingTransactions();
		main.findViewById(R.id.mine_integral_exchange_rl).performClick();
		IntegralExchangeActivity a = open(IntegralExchangeActivity.class, next(main, IntegralExchangeActivity.class));
		ListView lv = (ListView) a.findViewById(R.id.integral_exchange_lv);
		int all = server.store().table("integralgoods").size();
		// Waiting for every points good means the list is unfiltered; in the default order the
		// first row has 200 points.
		waitUntil("points goods", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == all);
		assertEquals("积分：" + points(user), text(a, R.id.tv_titlebar_right));
		assertEquals(200, row(lv, 0).getGoodintegral());

		a.findViewById(R.id.integral_exchange_arrow).performClick();
		assertEquals("积分从高到低", text(a, R.id.integral_exchange_arrow));
		// The arrow flips the order; the wait also checks the count, so a half-loaded list cannot
		// pass.
		waitUntil("sorted high to low", () -> lv.getAdapter().getCount() == all && row(lv, 0).getGoodintegral() == 1200);

		a.findViewById(R.id.integral_exchange_section).performClick();
		// The range fields are read from the latest popup window the app has shown.
		View pop = shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) pop.findViewById(R.id.product_pop_screening_price_min_et)).setText("250");
		((EditText) pop.findViewById(R.id.product_pop_screening_price_max_et)).setText("600");
		pop.findViewById(R.id.product_pop_screening_ok_btn).performClick();
		// A points range of 250 to 600 leaves two goods, still in high-to-low order: 500, then
		// 300.
		waitUntil("points range", () -> lv.getAdapter().getCount() == 2);
		assertEquals(500, row(lv, 0).getGoodintegral());
		assertEquals(300, row(lv, 1).getGoodintegral());

		lv.performItemClick(null, 1, 1);
		Intent detail = next(a, ProductsDetailActivity.class);
		assertEquals("integral", detail.getStringExtra("type"));
		// The detail intent must carry the integral type and the goodid of the tapped row.
		assertEquals(row(lv, 1).getGoodid(), detail.getIntExtra("goodid", 0));
	}

	@Test
	public void pointsDetailShowsCommentsParametersAndAddsToPointsCart() throws Exception {
		ProductsDetailActivity a = open(ProductsDetailActivity.class,
				new Intent().putExtra("type", "integral").putExtra("goodid", 1));
		int user = newUser();
		login(a, user);
		ListView comments = (ListView) a.findViewById(R.id.product_detail_comments_lv);
		waitUntil("points detail", () -> text(a, R.id.product_detail_name_tv).length() > 0
				&& comments.getAdapter() != null);
		assertEquals("积分商品详情", text(a, R.id.tv_titlebar_title));
		assertEquals("不锈钢保温杯", text(a, R.id.product_detail_name_tv));
		assertEquals("积分：500", text(a, R.id.product_detail_cost_tv));
		// In points mode the buy bar is hidden, and the comments come from integralgoodcomments,
		// whose goodid is matched as a string.
		assertEquals(View.GONE, a.findViewById(R.id.product_detail_buy_ll).getVisibility());
		assertEquals(server.store().where("integralgoodcomments", "goodid", "1").size(), comments.getAdapter().getCount());

		a.findViewById(R.id.product_detail_comments_all_tv).performClick();
		ProductsCommentsActivity c = open(ProductsCommentsActivity.class, next(a, ProductsCommentsActivity.class));
		ListView all = (ListView) c.findViewById(R.id.product_comments_lv);
		// Counts the comments ranked 4 or above, the number the good-comments tab must show;
		// waiting on both that label and the full list covers both loads.
		long good = server.store().where("integralgoodcomments", "goodid", "1").stream()
				.filter(r -> r.get("commentrank").getAsDouble() >= 4).count();
		waitUntil("comments", () -> text(c, R.id.product_comments_good_rb).equals("好评(" + good + ")")
				&& all.getAdapter() != null && all.getAdapter().getCount() == comments.getAdapter().getCount());
		assertEquals("积分商品评价", text(c, R.id.tv_titlebar_title));

		a.findViewById(R.id.product_detail_parameter_rl).performClick();
		ProductsParameterActivity p = open(ProductsParameterActivity.class, next(a, ProductsParameterActivity.class));
		String url = shadowOf((WebView) p.findViewById(R.id.product_parameter_wv)).getLastLoadedUrl();
		// The parameter page is a web page on the server, and fetching it directly checks that it
		// names the good.
		assertEquals(server.base() + "/jf/goodshow.aspx?goodid=1", url);
		assertTrue(new String(new java.net.URL(url).openStream().readAllBytes(), "UTF-8").contains("不锈钢保温杯"));

		// The points button adds the good to the points cart and then opens the cart screen.
		a.findViewById(R.id.product_detail_integral_tv).performClick();
		waitUntil("added to points cart", () -> "加入购物车成功！".equals(toast()));
		assertEquals(1, cart(user).size());
		next(a, IntegralCartActivity.class);
	}

	@Test
	public void quickAddFromListOpensLoginThenAddsToPointsCart() {
		// The screen is opened with no user logged in, so the row's button leads to login and adds
		// nothing.
		IntegralExchangeActivity a = open(IntegralExchangeActivity.class, new Intent());
		ListView lv = (ListView) a.findViewById(R.id.integral_exchange_lv);
		waitUntil("points goods", () -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_integral_exchange_buy_tv).performClick();
		next(a, LoginActivity.class);

		int user = newUser();
		login(a, user);
		// The same button, tapped after login, adds exactly one unit.
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.item_integral_exchange_buy_tv).performClick();
		waitUntil("quick add", () -> "加入购物车成功！".equals(toast()));
		assertEquals(row(lv, 0).getGoodid(), cart(user).get(0).get("goodid").getAsInt());
		assertEquals(1, cart(user).get(0).get("goodnumber").getAsInt());
		next(a, IntegralCartActivity.class);
	}

	@Test
	public void pointsCartTotalsTickedItemsChangesQuantityAndDeletesTicked() {
		int user = loggedIn();
		inCart(user, 1, 1);
		inCart(user, 2, 2);
		IntegralCartActivity a;
		// The lock is held only around building the screen and the tap, and once it is released
		// the cart can load.
		synchronized (server.store()) { // 全选, tapped before the cart has come, does nothing
			a = open(IntegralCartActivity.class, new Intent());
			a.findViewById(R.id.integralcart_buy_all_ll).performClick();
		}
		ListView lv = (ListView) a.findViewById(R.id.integralcart_lv);
		waitUntil("points cart", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		// Nothing is ticked yet, so the total and the count are both zero.
		assertEquals("合计：0积分", text(a, R.id.integralcart_buy_price_tv));
		assertEquals("去结算(0)", text(a, R.id.integralcart_buy_sum_tv));

		a.findViewById(R.id.integralcart_buy_all_ll).performClick();
		// Select-all ticks both rows: 1100 is good 1 at 500 points times 1 plus good 2 at 300
		// points times 2.
		assertEquals("合计：1100积分", text(a, R.id.integralcart_buy_price_tv));
		assertEquals("去结算(2)", text(a, R.id.integralcart_buy_sum_tv));

		// Raising row 1, which is good 2, from 2 to 3 adds its 300 points, giving 1100 + 300 =
		// 1400; the wait also checks that the server got the new quantity.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.item_shopping_increase_btn).performClick();
		waitUntil("quantity on server", () -> cart(user).get(1).get("goodnumber").getAsInt() == 3);
		assertEquals("合计：1400积分", text(a, R.id.integralcart_buy_price_tv));

		lv.performItemClick(null, 1, 1);
		Intent detail = next(a, ProductsDetailActivity.class);
		// A tap on row 1 opens the detail of that row's good, which is good 2.
		assertEquals(2, detail.getIntExtra("goodid", 0));

		a.findViewById(R.id.tv_titlebar_right).performClick();
		a.findViewById(R.id.integralcart_edit_delete_tv).performClick();
		// Deleting with nothing ticked only warns, and both rows stay on the server.
		assertEquals("您还未选择商品！", toast());
		assertEquals(2, cart(user).size());
		// Ticking all in the edit bar and then deleting removes every row from the server.
		a.findViewById(R.id.integralcart_edit_all_ll).performClick();
		a.findViewById(R.id.integralcart_edit_delete_tv).performClick();
		waitUntil("deleted", () -> cart(user).isEmpty() && "移除成功".equals(toast()));
	}

	@Test
	public void checkoutAndPayTakesPointsEmptiesCartAndOpensPointsOrders() {
		int user = loggedIn();
		JsonObject address = new JsonObject();
		// The user gets a default address so that the order screen can fill in the receiver.
		address.addProperty("addressid", server.store().nextId("addresses", "addressid"));
		address.addProperty("userid", user);
		address.addProperty("username", "张三");
		address.addProperty("mobile", "13800138000");
		address.addProperty("address", "五四路100号");
		address.addProperty("isdefault", 1);
		server.store().table("addresses").add(address);
		int mine = points(user);
		// Two of good 2 at 300 points each make the 600 that buySum, the order screen and the
		// payment all carry.
		inCart(user, 2, 2);
		IntegralCartActivity cart = Robolectric.buildActivity(IntegralCartActivity.class).setup().get();
		ListView lv = (ListView) cart.findViewById(R.id.integralcart_lv);
		waitUntil("points cart", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
		cart.findViewById(R.id.integralcart_buy_all_ll).performClick();
		cart.findViewById(R.id.integralcart_buy_sum_tv).performClick();
		Intent order = next(cart, ShoppingOrderActivity.class);
		assertEquals(600, order.getIntExtra("buySum", 0));

		ShoppingOrderActivity o = open(ShoppingOrderActivity.class, order);
		waitUntil("address", () -> text(o, R.id.shopping_order_name_tv).equals("张三"));
		assertEquals("600积分", text(o, R.id.shopping_order_price_num_tv));
		assertEquals("实付积分：600", text(o, R.id.shopping_order_cost_tv));
		o.findViewById(R.id.shopping_order_post_tv).performClick();

		IntegralPayActivity pay = open(IntegralPayActivity.class, next(o, IntegralPayActivity.class));
		assertEquals("600积分", text(pay, R.id.integral_pay_cost_tv));
		assertEquals(mine + "积分", text(pay, R.id.integral_pay_mine_tv));
		assertEquals(mine - 600 + "", text(pay, R.id.integral_pay_rest_tv));
		// Paying finishes the pay screen, opens the points orders list, takes 600 from the user's
		// points, empties the points cart, writes one integral order and stores the new balance in
		// the userPoint preference.
		pay.findViewById(R.id.integral_pay_cost_btn).performClick();
		waitUntil("points order", () -> pay.isFinishing());
		assertEquals("积分订单", next(pay, UnOrderActivity.class).getStringExtra("title"));
		assertEquals(mine - 600, points(user));
		assertTrue(cart(user).isEmpty());
		assertEquals(1, server.store().where("integralorders", "userid", String.valueOf(user)).size());
		assertEquals(mine - 600, PreferenceUtils.getPrefInt(pay, "userPoint", 0));
	}

	@Test
	public void payWithTooFewPointsIsRefused() {
		int user = loggedIn();
		inCart(user, 4, 1);
		int mine = points(user);
		// The pay screen is built straight from extras, with a cost one point above the user's
		// balance, so the remainder shown is -1.
		IntegralPayActivity pay = open(IntegralPayActivity.class, new Intent().putExtra("cost", mine + 1)
				.putExtra("username", "a").putExtra("mobile", "1").putExtra("address", "b").putExtra("sendtype", "c"));
		assertEquals("-1", text(pay, R.id.integral_pay_rest_tv));
		// A refused payment starts nothing and changes neither the user's points nor the points
		// cart.
		pay.findViewById(R.id.integral_pay_cost_btn).performClick();
		assertEquals("您的积分不足！", toast());
		assertNull(shadowOf(pay).getNextStartedActivity());
		assertEquals(mine, points(user));
		assertEquals(1, cart(user).size());
	}
}
