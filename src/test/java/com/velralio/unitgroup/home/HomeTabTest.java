/*
 * Exercises the Home tab of MainActivity against the server: paging of the hot-sale grid with one
 * failing request, taps on hot-sale items and their buy button, the category grid's targets, and
 * the title bar's search and share buttons. open() builds the activity and waits for the first
 * page of hot sales, and it must run first in each test because it sets the home and hot fields
 * that next() and the assertions read. Started activities are not run; each test reads the next
 * started intent and checks its target and extras.
 */
package com.velralio.unitgroup.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.activity.MainActivity;
import com.velralio.unitgroup.entertainment.activity.EntertainmentMainActivity;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.home.activity.HomeMoreActivity;
import com.velralio.unitgroup.home.activity.SearchActivity;
import com.velralio.unitgroup.hotels.activity.HotelsMainActivity;
import com.velralio.unitgroup.products.activity.ProductsDetailActivity;
import com.velralio.unitgroup.products.activity.ProductsMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import stubserver.Act;

/** The Home tab (tab 0 of MainActivity) beyond what MainActivityTest checks. */
public class HomeTabTest extends ShopTestBase {

	private MainActivity home;
	private GridView hot;

	private void open() {
		home = Robolectric.buildActivity(MainActivity.class).setup().get();
		hot = (GridView) home.findViewById(R.id.home_hot_sale_gv);
		// Waits for a non-empty adapter, because reading the count before the hot sales arrive
		// would see none.
		waitUntil("hot sales", () -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0);
	}

	private Intent next() {
		// Pops the next intent the activity started, so each call sees a later one, and returns
		// null when none is left.
		return shadowOf(home).getNextStartedActivity();
	}

	@Test
	public void moreLoadsHotSalesTenAtATimeUntilTheEndAndRefreshStartsOver() {
		open();
		assertEquals(10, hot.getAdapter().getCount());
		int all = server.store().table("goods").size();
		// A tap whose request fails keeps the page, so the next tap asks for the same ten.
		Map<String, Act> map = ReflectionHelpers.getField(server, "acts");
		Act rxsp = map.get("rxsp");
		map.put("rxsp", q -> {
			map.put("rxsp", rxsp);
			throw new IllegalStateException("server down");
		});
		home.findViewById(R.id.home_more_rl).performClick();
		waitUntil("failure toast", () -> "首页信息失败,请查看网络是否畅通！".equals(toast()));
		home.findViewById(R.id.home_more_rl).performClick();
		// With the original handler back, the retried tap loads the second page; waiting for the
		// full goods count holds only while the store has at most twenty goods.
		waitUntil("page 2", () -> hot.getAdapter().getCount() == all);
		home.findViewById(R.id.home_more_rl).performClick();
		// A third tap finds nothing more to load, so it shows the end toast and leaves the count
		// unchanged.
		waitUntil("end toast", () -> "商品已加载完毕！".equals(toast()));
		assertEquals(all, hot.getAdapter().getCount());
		pullToRefresh(home.findViewById(R.id.home_swipeRefreshLayout));
		// Refreshing resets the paging, so the grid drops back to the first ten.
		waitUntil("the first ten again", () -> hot.getAdapter().getCount() == 10);
	}

	@Test
	public void hotSaleItemOpensItsDetail() {
		open();
		hot.performItemClick(null, 1, 1);
		Intent detail = next();
		assertEquals(ProductsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("hot", detail.getStringExtra("type"));
		// The goodid extra must match the good at the tapped position.
		assertEquals(((Good) hot.getAdapter().getItem(1)).getGoodid(), detail.getIntExtra("goodid", 0));
	}

	@Test
	public void buyAddsToCartAndOpensTheCartTab() {
		open();
		int user = newUser();
		login(home, user);
		Good good = (Good) hot.getAdapter().getItem(0);
		hot.getAdapter().getView(0, null, hot).findViewById(R.id.hot_product_buy_tv).performClick();
		waitUntil("cart added", () -> "加入购物车成功！".equals(toast()));
		// The cart rows are looked up by user, so a fresh user's first row is the one this tap
		// added.
		assertEquals(good.getGoodid(), server.store().where("cart", "userid", user).get(0).get("goodid").getAsInt());
		Intent main = next();
		// An index of 1 asks MainActivity to show tab 1, and the tap also finishes the current
		// MainActivity.
		assertEquals(1, main.getIntExtra("index", 0));
		assertTrue(home.isFinishing());
		Robolectric.buildActivity(MainActivity.class, main).setup();
		// The tab is read through the static mTabHost after a new MainActivity has been built from
		// the intent.
		assertEquals(1, MainActivity.mTabHost.getCurrentTab());
	}

	@Test
	public void categoryGridOpensItsTargets() {
		open();
		GridView grid = (GridView) home.findViewById(R.id.home_category_gv);
		// There is one expected target for each grid position from 0 to 7, in order; the loop
		// fails at the first position whose intent names another class.
		Class<?>[] targets = { ProductsMainActivity.class, ProductsMainActivity.class, HotelsMainActivity.class,
				EntertainmentMainActivity.class, ProductsMainActivity.class, ProductsMainActivity.class,
				ProductsMainActivity.class, HomeMoreActivity.class };
		for (int i = 0; i < targets.length; i++) {
			grid.performItemClick(null, i, i);
			Intent intent = next();
			assertEquals(targets[i].getName(), intent.getComponent().getClassName());
			// Only position 6 has its extras checked: its title, a first index of 4 and a typeid
			// of "5".
			if (i == 6) {
				assertEquals("化妆品", intent.getStringExtra("title"));
				assertEquals(4, intent.getIntExtra("first", -1));
				assertEquals("5", intent.getStringExtra("typeid"));
			}
		}
	}

	@Test
	public void titleBarOpensSearchAndShare() {
		open();
		home.findViewById(R.id.tv_titlebar_left).performClick();
		assertEquals(SearchActivity.class.getName(), next().getComponent().getClassName());
		home.findViewById(R.id.iv_titlebar_right).performClick();
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("指尖频道"));
	}
}
