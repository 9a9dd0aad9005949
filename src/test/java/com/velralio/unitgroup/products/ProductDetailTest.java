/*
 * Tests the product detail screen and the pages it opens, against goods and comments in the test
 * server's store. The `open` helper builds the detail for a good id and waits until its name has
 * loaded; `click` taps a view and returns the intent it started. Favourite and cart checks read
 * back the `favorites` and `cart` tables for the logged-in user. The comments test works out the
 * expected count in each rating bucket from the store and compares it with the radio-button labels
 * and the filtered list sizes.
 */
package com.velralio.unitgroup.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.activity.LoginActivity;
import com.velralio.unitgroup.products.activity.AdvPhotoActivity;
import com.velralio.unitgroup.products.activity.ProductsCartActivity;
import com.velralio.unitgroup.products.activity.ProductsCommentsActivity;
import com.velralio.unitgroup.products.activity.ProductsDetailActivity;
import com.velralio.unitgroup.products.activity.ProductsParameterActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ProductDetailTest extends ShopTestBase {

	/**
	 * Set by `open`, and shared with `click`, which needs the current detail instance.
	 */
	private ProductsDetailActivity detail;

	private void open(int goodid) {
		Intent intent = new Intent().putExtra("type", "hot").putExtra("goodid", goodid);
		detail = Robolectric.buildActivity(ProductsDetailActivity.class, intent).setup().get();
		// Views are read only once the name text is non-empty, which shows the detail response has
		// been applied.
		waitUntil("detail", () -> text(detail, R.id.product_detail_name_tv).length() > 0);
	}

	private int loggedIn() {
		int user = newUser();
		// A bare Activity is enough to log in, so later screens see the logged-in user without
		// going through the login screen.
		login(Robolectric.buildActivity(Activity.class).setup().get(), user);
		return user;
	}

	private static ViewPager pager(Activity activity) {
		// The cycle view's first child is taken to be its ViewPager, the same view both the detail
		// screen and the full-screen photo page use.
		return (ViewPager) ((ViewGroup) activity.findViewById(R.id.adv_cycle_view)).getChildAt(0);
	}

	private Intent click(int id) {
		detail.findViewById(id).performClick();
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void showsTheGoodAndItsFirstThreeComments() {
		open(1);
		assertEquals("碳素羽毛球拍", text(detail, R.id.product_detail_name_tv));
		assertEquals("￥199.0", text(detail, R.id.product_detail_cost_tv));
		assertEquals("库存：120", text(detail, R.id.product_detail_stock_tv));
		int n = server.store().where("goodcomments", "goodid", 1).size();
		assertEquals(n + "人评论", text(detail, R.id.product_detail_comments_sum_tv));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.product_detail_limited_ll).getVisibility());
		ListView comments = (ListView) detail.findViewById(R.id.product_detail_comments_lv);
		waitUntil("comments", () -> comments.getAdapter() != null);
		// The detail shows at most three comments, so a good with 5 comments shows 3 and one with
		// 2 shows 2.
		assertEquals(Math.min(3, n), comments.getAdapter().getCount());
	}

	@Test
	public void favouriteOnAndOff() {
		int user = loggedIn();
		open(5);
		View star = detail.findViewById(R.id.product_detail_collect_iv);
		star.performClick();
		waitUntil("favourite", () -> star.isSelected());
		assertEquals("收藏成功！", toast());
		// The first favourite row of this fresh user must point at good 5, the good being viewed.
		assertEquals(5, server.store().where("favorites", "userid", user).get(0).get("goodid").getAsInt());
		star.performClick();
		waitUntil("unfavourite", () -> !star.isSelected());
		assertEquals("取消收藏！", toast());
		assertTrue(server.store().where("favorites", "userid", user).isEmpty());
	}

	@Test
	public void favouriteLoggedOutOpensLoginAndWorksAfterIt() {
		open(5);
		assertEquals(LoginActivity.class.getName(), click(R.id.product_detail_collect_iv).getComponent().getClassName());
		int user = loggedIn();
		// The same detail instance is reused after login, so the favourite must work without
		// reopening the screen.
		detail.findViewById(R.id.product_detail_collect_iv).performClick();
		waitUntil("favourite", () -> "收藏成功！".equals(toast()));
		assertEquals(5, server.store().where("favorites", "userid", user).get(0).get("goodid").getAsInt());
	}

	@Test
	public void quantityStepperTotalAndAddToCart() {
		int user = loggedIn();
		synchronized (server.store()) { // a tap before the detail has arrived
			// This tap lands on a separate instance whose detail load is still running; nothing is
			// asserted about it, so the test only needs it not to throw, and the instance checked
			// below starts from its own count.
			Robolectric.buildActivity(ProductsDetailActivity.class, new Intent().putExtra("type", "hot").putExtra("goodid", 2))
					.setup().get().findViewById(R.id.product_detail_num_increase_btn).performClick();
		}
		open(2);
		// Starting from 1, two increases and one decrease leave 2, and a total of ￥90.0 for 2
		// means the good costs 45.0.
		click(R.id.product_detail_num_increase_btn);
		click(R.id.product_detail_num_increase_btn);
		click(R.id.product_detail_num_subtract_btn);
		assertEquals("2", text(detail, R.id.product_detail_num_tv));
		assertEquals("价格：￥90.0", text(detail, R.id.product_detail_price_sum_tv));
		detail.findViewById(R.id.product_detail_shopping_rl).performClick();
		waitUntil("cart", () -> "加入购物车成功！".equals(toast()));
		assertEquals(2, server.store().where("cart", "userid", user).get(0).get("goodnumber").getAsInt());
		// A successful add also starts the cart screen.
		assertEquals(ProductsCartActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareOpensTheSendIntent() {
		open(1);
		Intent share = click(R.id.iv_titlebar_right);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
	}

	@Test
	public void photosOpenFullScreen() {
		open(1);
		ViewPager pager = pager(detail);
		((View) pager.getAdapter().instantiateItem(pager, 0)).performClick();
		Intent photos = shadowOf(detail).getNextStartedActivity();
		assertEquals(AdvPhotoActivity.class.getName(), photos.getComponent().getClassName());
		AdvPhotoActivity full = Robolectric.buildActivity(AdvPhotoActivity.class, photos).setup().get();
		// The full-screen pager must hold one page per picture in the good's `goodpics` array.
		assertEquals(server.store().find("goods", "goodid", 1).getAsJsonArray("goodpics").size(),
				pager(full).getAdapter().getCount());
	}

	@Test
	public void parametersPageLoadsTheGoodsPage() {
		open(1);
		Intent params = click(R.id.product_detail_parameter_rl);
		ProductsParameterActivity page = Robolectric.buildActivity(ProductsParameterActivity.class, params).setup().get();
		WebView web = (WebView) page.findViewById(R.id.product_parameter_wv);
		assertEquals(server.base() + "/goodshow.aspx?goodid=1", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void allCommentsCountedAndFilteredByRating() {
		open(1);
		Intent all = click(R.id.product_detail_comments_all_tv);
		ProductsCommentsActivity page = Robolectric.buildActivity(ProductsCommentsActivity.class, all).setup().get();
		ListView list = (ListView) page.findViewById(R.id.product_comments_lv);
		SwipeRefreshLayout srl = (SwipeRefreshLayout) page.findViewById(R.id.product_comments_swipeRefreshLayout);
		// all, good (rank 4-5), medium (2-3), bad (below 2), as the server stores them
		int[] counts = new int[4];
		// Bucket by rank: 4.5 counts as good, 3.5 and 2 as medium, 1.5 as bad; every comment also
		// counts towards the all total at index 0.
		for (JsonObject c : server.store().where("goodcomments", "goodid", 1)) {
			double rank = c.get("commentrank").getAsDouble();
			counts[0]++;
			counts[rank >= 4 ? 1 : rank >= 2 ? 2 : 3]++;
		}
		waitUntil("counts", () -> text(page, R.id.product_comments_good_rb).equals("好评(" + counts[1] + ")"));
		assertEquals("中评(" + counts[2] + ")", text(page, R.id.product_comments_medium_rb));
		assertEquals("差评(" + counts[3] + ")", text(page, R.id.product_comments_bad_rb));
		int[] rb = { R.id.product_comments_all_rb, R.id.product_comments_good_rb, R.id.product_comments_medium_rb,
				R.id.product_comments_bad_rb };
		for (int i = 0; i < rb.length; i++) {
			// Index 0 is the all filter, which is already selected when the page opens, so it is
			// not clicked.
			if (i > 0) {
				page.findViewById(rb[i]).performClick();
			}
			final int n = counts[i];
			// Each filter is checked only after refreshing has stopped, so the count is taken from
			// the finished list and not a stale one.
			waitUntil("comments " + n, () -> !srl.isRefreshing() && list.getAdapter().getCount() == n);
		}
	}
}
