/*
 * Drives the shopping cart, both as tab 1 of MainActivity and as ProductsCartActivity, under
 * Robolectric against the server that ShopTestBase provides. Tests seed the cart through act, then
 * click views and compare the shown totals, toasts, started intents and the server's store rows.
 * list must come before click: click reaches rows through getChildAt, and list waits until those
 * child views exist.
 */
package com.velralio.unitgroup.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.activity.MainActivity;
import com.velralio.unitgroup.products.activity.ProductsCartActivity;
import com.velralio.unitgroup.shopping.activity.ShoppingOrderActivity;
import com.velralio.unitgroup.view.HorizontalListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class CartTest extends ShopTestBase {

	/** A new account with good 13 (42.5) and good 2 (45), one each, in its cart; returns the user id. */
	static int userWithCart() throws Exception {
		int user = newUser();
		for (int good : new int[] { 13, 2 }) {
			act("addcart&userid=" + user + "&goodid=" + good);
		}
		return user;
	}

	/** Calls an act of the server directly, to set up data the way the app would. */
	static void act(String query) throws Exception {
		// The body is read to the end and discarded, so the server has answered the act by the
		// time this returns; query values are appended without URL encoding.
		try (InputStream in = new URL(server.base() + "/api/appapi.aspx?act=" + query).openStream()) {
			in.readAllBytes();
		}
	}

	/**
	 * Joins the cartid of the user's first two cart rows, in store order, with a comma, the same
	 * form as the checkout intent's buyNum extra; a user with fewer than two rows makes get(1)
	 * fail.
	 */
	static String cartids(int user) {
		return server.store().where("cart", "userid", user).get(0).get("cartid").getAsString() + ","
				+ server.store().where("cart", "userid", user).get(1).get("cartid").getAsString();
	}

	/**
	 * Executing the pending transactions after switching the static tab host to tab 1 attaches the
	 * cart fragment now, so its views can be looked up as soon as this returns.
	 */
	private static MainActivity cartTab(int user) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		login(main, user);
		MainActivity.mTabHost.setCurrentTab(1);
		main.getSupportFragmentManager().executePendingTransactions();
		return main;
	}

	private static ListView list(Activity a, int rows) {
		ListView lv = (ListView) a.findViewById(R.id.shoppingcart_lv);
		// The child count is checked too, because the adapter can report the rows before the
		// ListView has created their views.
		waitUntil(rows + " cart rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == rows && lv.getChildCount() == rows);
		return lv;
	}

	private static void click(ListView lv, int row, int id) {
		lv.getChildAt(row).findViewById(id).performClick();
		// The condition is true at once, so this only does what waitUntil does before its first
		// check; the asserts that follow a click rely on that.
		waitUntil("broadcast", () -> true);
	}

	/**
	 * Row 0 is good 13: ticking it shows one item at 42.5, select-all shows two at 87.5, and
	 * raising its quantity to 2 gives 2 × 42.5 + 45 = 130.0, which checkout then passes on with
	 * freight 10.
	 */
	@Test
	public void cartTabTicksSumsChangesQuantityAndChecksOut() throws Exception {
		int user = userWithCart();
		MainActivity main = cartTab(user);
		ListView lv = list(main, 2);
		click(lv, 0, R.id.item_shopping_ok_iv);
		assertEquals("去结算(1) 合计：￥42.5", text(main, R.id.shoppingcart_buy_sum_tv) + " " + text(main, R.id.shoppingcart_buy_price_tv));
		main.findViewById(R.id.shoppingcart_buy_all_ll).performClick();
		assertEquals("去结算(2) 合计：￥87.5", text(main, R.id.shoppingcart_buy_sum_tv) + " " + text(main, R.id.shoppingcart_buy_price_tv));
		click(lv, 0, R.id.item_shopping_increase_btn);
		waitUntil("updatecart", () -> server.store().where("cart", "userid", user).get(0).get("goodnumber").getAsInt() == 2);
		assertEquals("合计：￥130.0", text(main, R.id.shoppingcart_buy_price_tv));

		main.findViewById(R.id.shoppingcart_buy_sum_tv).performClick();
		waitUntil("order form", () -> shadowOf(main).peekNextStartedActivity() != null);
		Intent form = shadowOf(main).getNextStartedActivity();
		assertEquals(ShoppingOrderActivity.class.getName(), form.getComponent().getClassName());
		assertEquals(130.0, form.getDoubleExtra("buySum", 0), 0.001);
		assertEquals(10, form.getIntExtra("yunfei", 0));
		assertEquals(cartids(user), form.getStringExtra("buyNum"));
		assertEquals(2, ((List<?>) form.getSerializableExtra("list")).size());
		act("deletecart&cartids=" + cartids(user)); // the rows are gone from the server
		// With the rows already deleted on the server, a quantity change must end in a toast
		// saying the item is not in the cart.
		click(lv, 0, R.id.item_shopping_increase_btn);
		waitUntil("refused update", () -> "购物车中没有该商品".equals(toast()));
	}

	/** The drawable of a row's tick. */
	private static int tick(Activity a, int row) {
		View rowView = ((ListView) a.findViewById(R.id.shoppingcart_lv)).getChildAt(row);
		return shadowOf(((ImageView) rowView.findViewById(R.id.item_shopping_ok_iv)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * Entering edit mode must drop the earlier tick, so row 0 shows ic_round again. Favouriting
	 * the ticked good 13 removes its row, deleting the remaining good 2 empties the cart, and the
	 * empty view's go button returns to tab 0.
	 */
	@Test
	public void editModeMovesToFavouritesDeletesAndEmptyCartGoesShopping() throws Exception {
		int user = userWithCart();
		MainActivity main = cartTab(user);
		ListView lv = list(main, 2);
		click(lv, 0, R.id.item_shopping_ok_iv);
		main.findViewById(R.id.tv_titlebar_right).performClick();
		assertEquals("完成", text(main, R.id.tv_titlebar_right));
		waitUntil("the edit ticks", () -> tick(main, 0) == R.drawable.ic_round);
		click(lv, 0, R.id.item_shopping_ok_iv);
		main.findViewById(R.id.shoppingcart_edit_attention).performClick();
		waitUntil("favourite", () -> "收藏成功！".equals(toast()));
		assertEquals(13, server.store().where("favorites", "userid", user).get(0).get("goodid").getAsInt());
		lv = list(main, 1);

		click(lv, 0, R.id.item_shopping_ok_iv);
		main.findViewById(R.id.shoppingcart_edit_delete_tv).performClick();
		waitUntil("delete", () -> "移除成功！".equals(toast()));
		assertTrue(server.store().where("cart", "userid", user).isEmpty());
		HorizontalListView like = (HorizontalListView) main.findViewById(R.id.empty_like_hlv);
		waitUntil("guess you like", () -> like.getAdapter() != null && like.getAdapter().getCount() > 0);
		assertEquals(View.VISIBLE, main.findViewById(R.id.empty).getVisibility());
		main.findViewById(R.id.empty_go_btn).performClick();
		assertEquals(0, MainActivity.mTabHost.getCurrentTab());
	}

	/**
	 * The toast (nothing selected) is read without waiting, so the refusal must be immediate, and
	 * no activity may be started.
	 */
	@Test
	public void checkoutWithNothingTickedIsRefused() throws Exception {
		MainActivity main = cartTab(userWithCart());
		list(main, 2);
		main.findViewById(R.id.shoppingcart_buy_sum_tv).performClick();
		assertEquals("您还未选择商品！", toast());
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void cartScreenSumsAndChecksOut() throws Exception {
		int user = userWithCart();
		login(Robolectric.buildActivity(Activity.class).setup().get(), user);
		ProductsCartActivity cart;
		// The store's monitor is held so that any server code synchronizing on the store has to
		// wait; once the rows load, select-all must still tick both, 42.5 + 45 = 87.5.
		synchronized (server.store()) { // select all before the cart has arrived
			cart = Robolectric.buildActivity(ProductsCartActivity.class).setup().get();
			cart.findViewById(R.id.shoppingcart_buy_all_ll).performClick();
		}
		list(cart, 2);
		cart.findViewById(R.id.shoppingcart_buy_all_ll).performClick();
		assertEquals("合计：￥87.5", text(cart, R.id.shoppingcart_buy_price_tv));
		cart.findViewById(R.id.shoppingcart_buy_sum_tv).performClick();
		// This screen finishes on checkout, so the intent is read only after isFinishing turns
		// true.
		waitUntil("order form", () -> cart.isFinishing());
		Intent form = shadowOf(cart).getNextStartedActivity();
		assertEquals(87.5, form.getDoubleExtra("buySum", 0), 0.001);
		assertEquals(cartids(user), form.getStringExtra("buyNum"));
	}

	/**
	 * Good 3 is added after select-all; re-entering tab 1 reloads three rows and select-all must
	 * count all three, so good 3 costs 216.5 − 87.5 = 129.
	 */
	@Test
	public void selectAllAfterAReloadSelectsEveryRowOnTheTabAndTheScreen() throws Exception {
		int user = userWithCart();
		MainActivity main = cartTab(user);
		list(main, 2);
		main.findViewById(R.id.shoppingcart_buy_all_ll).performClick();
		act("addcart&userid=" + user + "&goodid=3");
		MainActivity.mTabHost.setCurrentTab(0);
		MainActivity.mTabHost.setCurrentTab(1);
		main.getSupportFragmentManager().executePendingTransactions();
		list(main, 3);
		main.findViewById(R.id.shoppingcart_buy_all_ll).performClick();
		assertEquals("去结算(3) 合计：￥216.5", text(main, R.id.shoppingcart_buy_sum_tv) + " " + text(main, R.id.shoppingcart_buy_price_tv));

		// Pause and resume reload this screen; a new adapter instance marks the reload, after
		// which select-all must again give 216.5.
		ActivityController<ProductsCartActivity> screen = Robolectric.buildActivity(ProductsCartActivity.class).setup();
		ListView lv = list(screen.get(), 3);
		screen.get().findViewById(R.id.shoppingcart_buy_all_ll).performClick();
		ListAdapter before = lv.getAdapter();
		screen.pause().resume();
		waitUntil("the reload", () -> lv.getAdapter() != before && lv.getAdapter().getCount() == 3);
		screen.get().findViewById(R.id.shoppingcart_buy_all_ll).performClick();
		assertEquals("合计：￥216.5", text(screen.get(), R.id.shoppingcart_buy_price_tv));
	}

	/**
	 * With the first MainActivity destroyed, a second one must still sum its own rows: ticking row
	 * 1 (good 2) alone gives one item at 45.0.
	 */
	@Test
	public void cartTabOfANewMainScreenSumsAfterTheOldOneIsGone() throws Exception {
		int user = userWithCart();
		ActivityController<MainActivity> old = Robolectric.buildActivity(MainActivity.class).setup();
		login(old.get(), user);
		MainActivity.mTabHost.setCurrentTab(1);
		old.get().getSupportFragmentManager().executePendingTransactions();
		list(old.get(), 2);
		old.pause().stop().destroy();
		MainActivity main = cartTab(user);
		list(main, 2);
		MainActivity.mTabHost.setCurrentTab(0);
		MainActivity.mTabHost.setCurrentTab(1);
		main.getSupportFragmentManager().executePendingTransactions();
		click(list(main, 2), 1, R.id.item_shopping_ok_iv);
		assertEquals("去结算(1) 合计：￥45.0", text(main, R.id.shoppingcart_buy_sum_tv) + " " + text(main, R.id.shoppingcart_buy_price_tv));
	}

	/**
	 * For a user with no cart rows, the loading dialog must be closed once the adapter is set, and
	 * edit must keep the empty view shown and the buy bar gone.
	 */
	@Test
	public void emptyCartScreenClosesItsSpinnerAndEditDoesNotCrash() {
		login(Robolectric.buildActivity(Activity.class).setup().get(), newUser());
		ProductsCartActivity cart = Robolectric.buildActivity(ProductsCartActivity.class).setup().get();
		ListView lv = (ListView) cart.findViewById(R.id.shoppingcart_lv);
		waitUntil("empty cart", () -> lv.getAdapter() != null);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		cart.findViewById(R.id.tv_titlebar_right).performClick();
		assertEquals(View.VISIBLE, cart.findViewById(R.id.empty).getVisibility());
		assertEquals(View.GONE, cart.findViewById(R.id.shoppingcart_buy_rl).getVisibility());
	}
}
