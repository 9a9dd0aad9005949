/*
 * Covers the search screen and its results list: hot searches from the server, a search history
 * kept in preferences, refusal of an empty keyword, and paged results for a keyword. open() builds
 * SearchActivity, keeps its controller for lifecycle steps and waits for the hot-search list.
 * searchFor types a keyword, taps search and returns the key extra of the started intent, or null
 * when nothing was started.
 */
package com.velralio.unitgroup.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.home.activity.SearchActivity;
import com.velralio.unitgroup.products.activity.ProductsDetailActivity;
import com.velralio.unitgroup.products.activity.ProductsSearchMainActivity;
import com.velralio.unitgroup.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class SearchTest extends ShopTestBase {

	/**
	 * Kept so a test can run the screen through pause and resume.
	 */
	private ActivityController<SearchActivity> controller;
	private SearchActivity search;
	private ListView history;

	private void open() {
		controller = Robolectric.buildActivity(SearchActivity.class).setup();
		search = controller.get();
		history = (ListView) search.findViewById(R.id.search_history_lv);
		AdapterView<?> hot = (AdapterView<?>) search.findViewById(R.id.search_header_hlv);
		waitUntil("hot searches", () -> hot.getAdapter() != null);
	}

	private String searchFor(String keyword) {
		((EditText) search.findViewById(R.id.search_content_et)).setText(keyword);
		search.findViewById(R.id.search_ok_tv).performClick();
		Intent next = shadowOf(search).getNextStartedActivity();
		return next == null ? null : next.getStringExtra("key");
	}

	@Test
	public void hotSearchesHistoryOfFiveAndClear() {
		open();
		AdapterView<?> hot = (AdapterView<?>) search.findViewById(R.id.search_header_hlv);
		// The hot-search list has one row for each row of the hotsearch table.
		assertEquals(server.store().table("hotsearch").size(), hot.getAdapter().getCount());
		hot.performItemClick(null, 0, 0);
		assertEquals(ProductsSearchMainActivity.class.getName(),
				shadowOf(search).getNextStartedActivity().getComponent().getClassName());
		for (String k : new String[] { "a", "b", "c", "d", "e" }) {
			assertEquals(k, searchFor(k));
		}
		// The history is stored newest first and comma-joined, so after searching a to e it reads
		// e,d,c,b,a.
		assertEquals("e,d,c,b,a", PreferenceUtils.getPrefString(search, "history", ""));
		// Pausing and resuming lets the screen show the new history before its rows are tapped.
		controller.pause().resume();
		// Position 2 gives d, the second history entry, so row 0 is a header, the five entries
		// fill positions 1 to 5, and the footer sits at 6.
		history.performItemClick(null, 2, 2);
		assertEquals("d", shadowOf(search).getNextStartedActivity().getStringExtra("key"));
		// a tap on the footer row beside its button opens nothing
		history.performItemClick(null, 6, 6);
		assertNull(shadowOf(search).getNextStartedActivity());
		search.findViewById(R.id.search_footer_btn).performClick();
		// Clearing leaves an empty string under the key, since the default x is not returned; the
		// list then drops to 2 rows.
		assertEquals("", PreferenceUtils.getPrefString(search, "history", "x"));
		assertEquals(2, history.getAdapter().getCount());
	}

	@Test
	public void emptyKeywordIsRefused() {
		open();
		assertNull(searchFor(""));
		assertEquals("搜索内容不能为空", toast());
	}

	@Test
	public void keywordListsMatchingGoodsPageByPage() {
		// The keyword is a full-width comma, and because the second page reaches the full goods
		// count, every good matches it.
		Intent intent = new Intent().putExtra("key", "，");
		ProductsSearchMainActivity results = Robolectric.buildActivity(ProductsSearchMainActivity.class, intent)
				.setup().get();
		ListView list = (ListView) results.findViewById(R.id.product_search_lv);
		waitUntil("first page", () -> list.getAdapter().getCount() > 0);
		assertEquals(10, list.getAdapter().getCount());
		// Calling the scroll listener with the last of ten rows visible asks for the next page.
		shadowOf(list).getOnScrollListener().onScroll(list, 0, 10, 10);
		int all = server.store().table("goods").size();
		waitUntil("second page", () -> list.getAdapter().getCount() == all);
		list.performItemClick(null, 3, 3);
		Intent detail = shadowOf(results).getNextStartedActivity();
		assertEquals(ProductsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(((Good) list.getAdapter().getItem(3)).getGoodid(), detail.getIntExtra("goodid", 0));
		assertTrue(((Good) list.getAdapter().getItem(3)).getSubtitle().contains("，"));
	}
}
