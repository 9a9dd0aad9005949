/*
 * Drives the category page: it builds HomeMoreActivity, waits for its group list, checks the row
 * count against the top-level goodtypes rows (pid 0) in the server store, then taps a child
 * category in the second group's grid and checks the intent that opens the product list.
 */
package com.velralio.unitgroup.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.home.activity.HomeMoreActivity;
import com.velralio.unitgroup.products.activity.ProductsMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CategoriesPageTest extends ShopTestBase {

	@Test
	public void groupsWithSubCategoriesOpenTheirProductList() {
		HomeMoreActivity page = Robolectric.buildActivity(HomeMoreActivity.class).setup().get();
		ListView groups = (ListView) page.findViewById(R.id.home_more_lv);
		// Waits for the list's adapter, because the count and rows read below come from it.
		waitUntil("categories", () -> groups.getAdapter() != null);
		assertEquals(server.store().where("goodtypes", "pid", 0).size(), groups.getAdapter().getCount());
		// Position 1 is the second top-level group; its row holds a title and an inner grid of
		// that group's sub-categories.
		View row = groups.getAdapter().getView(1, null, groups);
		assertEquals("日用家居", text(row, R.id.item_categpry_detail_tv));
		GridView children = (GridView) row.findViewById(R.id.item_categpry_detail_gv);
		assertEquals(2, children.getAdapter().getCount());
		children.getAdapter().getView(0, null, children).findViewById(R.id.item_category_detail_gridview_tv)
				.performClick();
		Intent list = shadowOf(page).getNextStartedActivity();
		assertEquals(ProductsMainActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("厨房用品", list.getStringExtra("title"));
		// The first and second extras pin the group and child that were tapped; typeid arrives as
		// a string, not an int.
		assertEquals(1, list.getIntExtra("first", -1));
		assertEquals(1, list.getIntExtra("second", -1));
		assertEquals("21", list.getStringExtra("typeid"));
	}
}
