/*
 * Tests the product list screen for a category, with its sort tabs, category popup and price
 * filter, against goods in the test server. The `open` helper builds the list with a title, first
 * and second level indexes and a type id, and keeps the screen and its ListView in fields. `ids`
 * reads the goods shown and skips the advert header at position 0, and `waitFor` waits until
 * exactly the given ids are shown in that order. `popup` taps a tab and returns the content of the
 * popup it opened.
 */
package com.velralio.unitgroup.products;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.products.activity.ProductsMainActivity;
import com.velralio.unitgroup.view.ImageCycleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProductListTest extends ShopTestBase {

	private ProductsMainActivity screen;
	private ListView list;

	private void open(String title, int first, int second, String typeid) {
		Intent intent = new Intent().putExtra("title", title).putExtra("first", first).putExtra("second", second)
				.putExtra("typeid", typeid);
		screen = Robolectric.buildActivity(ProductsMainActivity.class, intent).setup().get();
		list = (ListView) screen.findViewById(R.id.product_lv_pull);
	}

	/** The goods shown, without the advert header row. */
	private List<Integer> ids() {
		List<Integer> ids = new ArrayList<Integer>();
		// Starting at 1 skips the header row, so positions in the list are one more than indexes
		// in the returned list.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			ids.add(((Good) list.getAdapter().getItem(i)).getGoodid());
		}
		return ids;
	}

	private void waitFor(Integer... goods) {
		waitUntil("goods " + Arrays.toString(goods), () -> ids().equals(Arrays.asList(goods)));
	}

	private View popup(int tab) {
		screen.findViewById(tab).performClick();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	@Test
	public void categoryGoodsSortedBySalesAndPriceWithAdvert() {
		open("体育器材", 0, 0, "1");
		waitFor(1, 2, 3, 4, 5);
		View advert = screen.findViewById(R.id.adv_rl);
		// The advert gets a non-zero width only once it has loaded, so its pager is checked after
		// that.
		waitUntil("advert", () -> advert.getLayoutParams().width != 0);
		assertEquals(1, ((ViewPager) ((ImageCycleView) screen.findViewById(R.id.adv_iv)).getChildAt(0)).getAdapter().getCount());
		screen.findViewById(R.id.adv_del_iv).performClick();
		// Deleting the advert collapses it by setting its height to 0; the view itself stays in
		// place.
		assertEquals(0, advert.getLayoutParams().height);

		screen.findViewById(R.id.product_restlist_tab_sales).performClick();
		waitFor(2, 1, 3, 5, 4);
		screen.findViewById(R.id.product_restlist_tab_price).performClick();
		// A first tap on price sorts ascending, and a second tap reverses the order.
		waitFor(4, 5, 1, 3, 2);
		screen.findViewById(R.id.product_restlist_tab_price).performClick();
		waitFor(2, 3, 1, 5, 4);
		// Position 2 is the second good after the header; in the order 2, 3, 1, 5, 4 that is good
		// 3.
		list.performItemClick(null, 2, 2);
		assertEquals(3, shadowOf(screen).getNextStartedActivity().getIntExtra("goodid", 0));
	}

	@Test
	public void thirdLevelPickInTheOpenedColumnKeepsItsFirstLevel() {
		// as the categories page opens it: 日用家居 > 厨房用品
		open("厨房用品", 1, 1, "21");
		waitFor(6, 7);
		View pop = popup(R.id.product_restlist_tab_all);
		ListView third = (ListView) pop.findViewById(R.id.categral_third_lv);
		waitUntil("third level", () -> third.getAdapter() != null && third.getAdapter().getCount() == 2);
		// Picking the second entry of the third level narrows the list to good 7 while the title
		// keeps the first level's name.
		third.getAdapter().getView(1, null, third).performClick();
		waitFor(7);
		assertEquals("日用家居", text(screen, R.id.tv_titlebar_title));
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	@Test
	public void priceRangeKeepsTheListsCategoryAndTitle() {
		open("体育器材", 0, 0, "1");
		waitFor(1, 2, 3, 4, 5);
		View pop = popup(R.id.product_restlist_tab_screening);
		((EditText) pop.findViewById(R.id.product_pop_screening_price_min_et)).setText("30");
		((EditText) pop.findViewById(R.id.product_pop_screening_price_max_et)).setText("200");
		// With min 30 and max 200 only goods 1, 2 and 3 are left, and the title must not change to
		// anything else.
		pop.findViewById(R.id.product_pop_screening_ok_btn).performClick();
		waitFor(1, 2, 3);
		assertEquals("体育器材", text(screen, R.id.tv_titlebar_title));
	}
}
