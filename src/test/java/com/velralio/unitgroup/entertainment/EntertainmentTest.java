/*
 * Walks through the entertainment section: the list opened from the home grid, its price sort, and
 * its area, price-range and three-level type filters. It then covers the detail screen with
 * vouchers, comments and phone, and a voucher order from placement through payment to My Orders.
 * The helpers wait on the list's refresh state and adapter rather than on a fixed time. They read
 * popups through the latest PopupWindow the application showed and tap popup rows through the
 * rows' own views. Expected names, prices and ids come from the test server's entertainment data.
 */
package com.velralio.unitgroup.entertainment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.activity.LoginActivity;
import com.velralio.unitgroup.activity.MainActivity;
import com.velralio.unitgroup.entertainment.activity.EntertainmentDetailActivity;
import com.velralio.unitgroup.entertainment.activity.EntertainmentMainActivity;
import com.velralio.unitgroup.entertainment.activity.EntertainmentOrderActivity;
import com.velralio.unitgroup.entity.Entertainment;
import com.velralio.unitgroup.entity.Order;
import com.velralio.unitgroup.mine.activity.MyOrderActivity;
import com.velralio.unitgroup.products.activity.ProductsCommentsActivity;
import com.velralio.unitgroup.shopping.activity.OrderPayActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class EntertainmentTest extends ShopTestBase {

	/** Waits until the list has finished loading with n rows; returns their names in order. */
	private static List<String> awaitRows(Activity list, int n) {
		ListView lv = (ListView) list.findViewById(R.id.entertainment_lv);
		SwipeRefreshLayout srl = (SwipeRefreshLayout) list.findViewById(R.id.entertainment_swipeRefreshLayout);
		// Checking the refresh state and the adapter as well as the count stops the wait from
		// passing early on a list that has not finished loading.
		waitUntil(n + " rows", () -> !srl.isRefreshing() && lv.getAdapter() != null && lv.getAdapter().getCount() == n);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			names.add(((Entertainment) lv.getAdapter().getItem(i)).getEntertainmentname());
		}
		return names;
	}

	private static View popup() {
		// Each call fetches the newest window again, so after a tap opens another popup the
		// helpers read that one.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		return window.getContentView();
	}

	/** Taps row i of a popup list the way its adapter wires the tap (a click on the row view). */
	private static void tapRow(View popup, int listId, int i, String name) {
		AbsListView lv = (AbsListView) popup.findViewById(listId);
		// Waits until row i exists and shows the expected name, so the tap cannot land on a row of
		// a level that has not reloaded yet.
		waitUntil("popup row " + name, () -> lv.getAdapter() != null && lv.getAdapter().getCount() > i
				&& ((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString().equals(name));
		// getView builds a fresh row because the recycled view is null. The click works because
		// the adapter attaches its listener in getView, not through the list's item click.
		lv.getAdapter().getView(i, null, lv).performClick();
	}

	/**
	 * Location permission and a fix at 119.30, 26.07 are set before the list is built so distances
	 * can be computed. The first row's 0m shows that row lies at that point.
	 */
	@Test
	public void listFromHomeSortsByPriceAndOpensDetail() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(119.30);
		here.setLatitude(26.07);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((AbsListView) main.findViewById(R.id.home_category_gv)).performItemClick(null, 3, 3);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(EntertainmentMainActivity.class.getName(), intent.getComponent().getClassName());
		EntertainmentMainActivity list = Robolectric.buildActivity(EntertainmentMainActivity.class, intent).setup().get();
		assertEquals(List.of("海峡恒温游泳馆", "力美健身中心", "麦乐迪量贩KTV", "迷城密室逃脱", "星光主题KTV"), awaitRows(list, 5));
		ListView lv = (ListView) list.findViewById(R.id.entertainment_lv);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("￥30起", text(row, R.id.hotel_price_tv));
		assertEquals("0m", text(row, R.id.hotel_distance_tv));

		list.findViewById(R.id.entertainment_tab_price).performClick();
		assertEquals("星光主题KTV", awaitRows(list, 5).get(0));

		pickTaijiang(list);
		// The Taijiang filter keeps the price order chosen before it, so 星光主题KTV comes ahead of
		// 海峡恒温游泳馆. This is the reverse of their order in the unsorted list.
		assertEquals(List.of("星光主题KTV", "海峡恒温游泳馆"), awaitRows(list, 2));
		assertEquals("台江区", text(list, R.id.entertainment_tab_position));

		lv.performItemClick(null, 0, 0);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(EntertainmentDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("星光主题KTV", detail.getStringExtra("title"));
		// After sorting and filtering, row 0 carries id 2, so the extras come from the row shown,
		// not from its place in the first list.
		assertEquals(2, detail.getIntExtra("entertainmentid", 0));
	}

	@Test
	public void priceRangeAndThreeLevelTypePopupFilterTheList() {
		// the price tab, tapped before the location has come, already gives the list its rows
		ActivityController<EntertainmentMainActivity> early = Robolectric.buildActivity(EntertainmentMainActivity.class).create();
		early.get().findViewById(R.id.entertainment_tab_price).performClick();
		assertNotNull(((ListView) early.get().findViewById(R.id.entertainment_lv)).getAdapter());
		early.destroy();

		EntertainmentMainActivity list = Robolectric.buildActivity(EntertainmentMainActivity.class).setup().get();
		awaitRows(list, 5);

		list.findViewById(R.id.entertainment_tab_screening).performClick();
		((EditText) popup().findViewById(R.id.product_pop_screening_price_min_et)).setText("50");
		((EditText) popup().findViewById(R.id.product_pop_screening_price_max_et)).setText("100");
		popup().findViewById(R.id.product_pop_screening_ok_btn).performClick();
		assertEquals(List.of("麦乐迪量贩KTV", "迷城密室逃脱", "星光主题KTV"), awaitRows(list, 3));
		pickEscapeRooms(list);
		// Both filters apply together: of the three rows priced 50 to 100, only 迷城密室逃脱 has the
		// escape-room type.
		assertEquals(List.of("迷城密室逃脱"), awaitRows(list, 1));
	}

	/**
	 * The first screen is left with the escape-room type picked and is then destroyed. On the new
	 * screen, the Taijiang filter still returns both Taijiang rows in the unsorted order, so the
	 * earlier type was not carried over.
	 */
	@Test
	public void aNewListDropsTheTypePickedOnAnEarlierOne() {
		ActivityController<EntertainmentMainActivity> earlier = Robolectric.buildActivity(EntertainmentMainActivity.class).setup();
		awaitRows(earlier.get(), 5);
		pickEscapeRooms(earlier.get());
		awaitRows(earlier.get(), 1);
		earlier.pause().stop().destroy();

		EntertainmentMainActivity list = Robolectric.buildActivity(EntertainmentMainActivity.class).setup().get();
		awaitRows(list, 5);
		pickTaijiang(list);
		assertEquals(List.of("海峡恒温游泳馆", "星光主题KTV"), awaitRows(list, 2));
	}

	/** 位置 → 台江区 → 确定. */
	private static void pickTaijiang(Activity list) {
		list.findViewById(R.id.entertainment_tab_position).performClick();
		AbsListView areas = (AbsListView) popup().findViewById(R.id.area_gv);
		// The area grid must hold all five areas. Index 2 is checked by its label before its radio
		// button is tapped, so a changed area order fails here and not later.
		waitUntil("areas", () -> areas.getAdapter() != null && areas.getAdapter().getCount() == 5);
		View taijiang = areas.getAdapter().getView(2, null, areas);
		assertEquals("台江区", text(taijiang, R.id.item_hotel_screening_rb));
		taijiang.findViewById(R.id.item_hotel_screening_rb).performClick();
		popup().findViewById(R.id.hotel_pop_area_ok_btn).performClick();
	}

	/** 全部分类 → 休闲娱乐 › 桌游密室 › 密室逃脱. */
	private static void pickEscapeRooms(Activity list) {
		list.findViewById(R.id.entertainment_tab_all).performClick();
		View types = popup();
		AbsListView second = (AbsListView) types.findViewById(R.id.categral_second_lv);
		AbsListView third = (AbsListView) types.findViewById(R.id.categral_third_lv);
		// Opening the popup loads level one and then a chain down to level three. Waiting for the
		// third level means the chain is done, so none of its late answers can replace adapters
		// after the taps below.
		waitUntil("the opening chain of levels", () -> third.getAdapter() != null);
		// Kept for an identity comparison, so the wait below can tell a reloaded level from the
		// opening one.
		ListAdapter oldSecond = second.getAdapter(), oldThird = third.getAdapter();
		tapRow(types, R.id.categral_first_lv, 0, "休闲娱乐");
		// the tap reloads the second level, whose answer loads the third for its first row
		waitUntil("levels two and three reloaded", () -> second.getAdapter() != oldSecond && third.getAdapter() != oldThird);
		tapRow(types, R.id.categral_second_lv, 1, "桌游密室");
		tapRow(types, R.id.categral_third_lv, 1, "密室逃脱");
	}

	private static EntertainmentDetailActivity openDetail(int id, String title, int vouchers) {
		Intent intent = new Intent().putExtra("title", title).putExtra("entertainmentid", id);
		EntertainmentDetailActivity detail = Robolectric.buildActivity(EntertainmentDetailActivity.class, intent).setup().get();
		ListView lv = (ListView) detail.findViewById(R.id.entertainment_detail_vouchers_lv);
		// Waiting for the exact voucher count means the detail's answer has been shown before any
		// row is read.
		waitUntil("vouchers", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == vouchers);
		return detail;
	}

	/** Taps the price button of voucher row i and returns the screen it starts. */
	private static Intent buyVoucher(Activity detail, int i) {
		ListView lv = (ListView) detail.findViewById(R.id.entertainment_detail_vouchers_lv);
		// A fresh row view is built just for this tap. The started screen, or null if none was
		// started, is read straight after.
		lv.getAdapter().getView(i, null, lv).findViewById(R.id.item_entertainment_voucher_price_btn).performClick();
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void detailShowsVouchersCommentsAndPhone() {
		int comments = server.store().where("entertainmentcomments", "entertainmentid", 4).size();
		synchronized (server.store()) { // the phone row, tapped before the detail has come, does nothing
			// Holding the store's monitor relies on the server taking the same lock to answer.
			// That keeps this screen without its detail while its phone row is tapped.
			Activity early = Robolectric.buildActivity(EntertainmentDetailActivity.class, new Intent().putExtra("entertainmentid", 4)).setup().get();
			early.findViewById(R.id.entertainment_detail_tel_ll).performClick();
			assertNull(shadowOf(early).getNextStartedActivity());
		}
		EntertainmentDetailActivity detail = openDetail(4, "力美健身中心", 2);
		ListView commentsLv = (ListView) detail.findViewById(R.id.entertainment_detail_comments_lv);
		// The detail lists at most three comments while its header counts them all; with five
		// stored, it shows three rows and 5人评论.
		waitUntil("comments", () -> commentsLv.getAdapter() != null && commentsLv.getAdapter().getCount() == Math.min(3, comments));
		assertEquals("力美健身中心", text(detail, R.id.entertainment_detail_name_tv));
		assertEquals("晋安区长乐中路66号", text(detail, R.id.entertainment_detail_address_tv));
		assertEquals(comments + "人评论", text(detail, R.id.entertainment_detail_comments_num_tv));
		ListView vouchers = (ListView) detail.findViewById(R.id.entertainment_detail_vouchers_lv);
		View monthly = vouchers.getAdapter().getView(1, null, vouchers);
		assertEquals("健身月卡30天", text(monthly, R.id.item_entertainment_voucher_name_tv));
		assertEquals("299元", text(monthly, R.id.item_entertainment_voucher_price_btn));

		detail.findViewById(R.id.entertainment_detail_tel_ll).performClick();
		Intent dial = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0591-87900004", dial.getDataString());

		detail.findViewById(R.id.entertainment_detail_comments_rl).performClick();
		Intent all = shadowOf(detail).getNextStartedActivity();
		assertEquals("entertainment", all.getStringExtra("type"));
		Activity list = Robolectric.buildActivity(ProductsCommentsActivity.class, all).setup().get();
		ListView lv = (ListView) list.findViewById(R.id.product_comments_lv);
		// The count alone is not enough: the wait also needs the bad-comment tab's label to be
		// filled before that label is compared below.
		waitUntil("all comments", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == comments
				&& text(list, R.id.product_comments_bad_rb).startsWith("差评("));
		assertEquals("娱乐评价", text(list, R.id.tv_titlebar_title));
		// A bad comment is one ranked below 2, so ranks 1.5 and 2.0 make one bad comment.
		int bad = (int) server.store().where("entertainmentcomments", "entertainmentid", 4).stream()
				.filter(c -> c.get("commentrank").getAsDouble() < 2).count();
		assertEquals("差评(" + bad + ")", text(list, R.id.product_comments_bad_rb));
	}

	@Test
	public void voucherOrderIsPlacedPaidAndListedInMyEntertainmentOrders() {
		int user = newUser();
		// An ampersand in the name checks that the name reaches the stored order unbroken.
		server.store().find("users", "userid", user).addProperty("username", "王&李");
		EntertainmentDetailActivity detail = openDetail(1, "麦乐迪量贩KTV", 3);
		login(detail, user);
		Intent intent = buyVoucher(detail, 0);
		EntertainmentOrderActivity order = Robolectric.buildActivity(EntertainmentOrderActivity.class, intent).setup().get();
		assertEquals("麦乐迪量贩KTV-小包欢唱3小时", text(order, R.id.entertainment_order_name_tv));
		// Minus, plus, plus, minus must end at 2. If the count starts at 1, the first minus has to
		// stop at 1: 1, 1, 2, 3, 2.
		for (int id : new int[] { R.id.entertainment_order_num_subtract_btn, R.id.entertainment_order_num_increase_btn,
				R.id.entertainment_order_num_increase_btn, R.id.entertainment_order_num_subtract_btn }) {
			order.findViewById(id).performClick();
		}
		assertEquals("2", text(order, R.id.entertainment_order_num_tv));
		// 136 is 2 × 68, so the first voucher's unit price is 68.
		assertEquals("￥136", text(order, R.id.entertainment_order_cost_tv));

		order.findViewById(R.id.entertainment_order_post_btn).performClick();
		// peek leaves the started intent in place for getNextStartedActivity just below.
		waitUntil("pay screen", () -> shadowOf(order).peekNextStartedActivity() != null);
		Intent pay = shadowOf(order).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals("buy", pay.getStringExtra("type"));
		assertEquals(136.0, pay.getDoubleExtra("cost", 0), 0);
		List<JsonObject> placed = server.store().where("entertainmentorders", "userid", user);
		assertEquals(1, placed.size());
		assertEquals(1, placed.get(0).get("entertainmentid").getAsInt());
		assertEquals(2, placed.get(0).get("goodnumber").getAsInt());
		assertEquals(136, placed.get(0).get("totalprice").getAsInt());
		assertEquals("王&李", placed.get(0).get("username").getAsString());
		OrderPayActivity payScreen = Robolectric.buildActivity(OrderPayActivity.class, pay).setup().get();
		payScreen.findViewById(R.id.order_pay_alipay_rl).performClick();
		waitUntil("paid", payScreen::isFinishing);
		assertEquals("待评价", placed.get(0).get("orderstatus").getAsString());

		// The orders list is read only after the entertainment tab is picked. The wait needs the
		// refresh to be finished and also the order's name to be shown.
		MyOrderActivity mine = Robolectric.buildActivity(MyOrderActivity.class, new Intent().putExtra("type", "good")).setup().get();
		mine.findViewById(R.id.mine_order_entertainment_rb).performClick();
		ListView lv = (ListView) mine.findViewById(R.id.mine_order_lv);
		SwipeRefreshLayout srl = (SwipeRefreshLayout) mine.findViewById(R.id.mine_order_swipeRefreshLayout);
		waitUntil("my orders", () -> !srl.isRefreshing() && lv.getAdapter().getCount() == 1
				&& "麦乐迪量贩KTV".equals(((Order) lv.getAdapter().getItem(0)).getEntertainmentname()));
		assertEquals(placed.get(0).get("orderno").getAsString(), ((Order) lv.getAdapter().getItem(0)).getOrderno());
	}

	/**
	 * With no login stored, the voucher's price button opens the login screen instead of an order.
	 */
	@Test
	public void voucherWithoutLoginOpensLogin() {
		EntertainmentDetailActivity detail = openDetail(1, "麦乐迪量贩KTV", 3);
		assertEquals(LoginActivity.class.getName(), buyVoucher(detail, 0).getComponent().getClassName());
	}
}
