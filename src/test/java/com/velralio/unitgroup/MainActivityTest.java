/*
 * Robolectric tests that start the app from its launcher intent against the stub shop server from
 * ShopTestBase. One test checks that each of the four tabs shows its fragment. The other waits for
 * the home screen's network data, then compares the advert count and the goods names shown with
 * the server's tables.
 */
package com.velralio.unitgroup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.google.gson.JsonObject;
import com.velralio.unitgroup.activity.MainActivity;
import com.velralio.unitgroup.entity.Good;
import com.velralio.unitgroup.fragment.HomeFragment;
import com.velralio.unitgroup.fragment.MineFragment;
import com.velralio.unitgroup.fragment.MoreFragment;
import com.velralio.unitgroup.fragment.ShoppingCartFragment;
import com.velralio.unitgroup.view.HorizontalListView;
import com.velralio.unitgroup.view.ImageCycleView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

public class MainActivityTest extends ShopTestBase {

	private MainActivity launch() {
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.velralio.unitgroup");
		// setup() takes the activity through create, start and resume, so its views and tabs
		// exist.
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	@Test
	public void launcherOpensFourTabs() {
		MainActivity activity = launch();
		Class<?>[] tabs = { HomeFragment.class, ShoppingCartFragment.class, MineFragment.class, MoreFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			MainActivity.mTabHost.setCurrentTab(i);
			// Tab switches commit fragment transactions asynchronously. Executing them now puts
			// the new fragment in realtabcontent before the check.
			activity.getSupportFragmentManager().executePendingTransactions();
			assertTrue(tabs[i].isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)));
		}
	}

	@Test
	public void homeShowsAdvertsFlashSaleAndHotSalesFromTheServer() {
		MainActivity activity = launch();
		ImageCycleView adverts = (ImageCycleView) activity.findViewById(R.id.adv_cycle_view);
		HorizontalListView flash = (HorizontalListView) activity.findViewById(R.id.home_time_limited_hlv);
		GridView hot = (GridView) activity.findViewById(R.id.home_hot_sale_gv);
		// Answers arrive on the main looper, which waitUntil runs until all three views have
		// adapters with data.
		waitUntil("home data", () -> hot.getAdapter() != null && hot.getAdapter().getCount() > 0
				&& flash.getAdapter() != null && flash.getAdapter().getCount() > 0
				&& ((ViewPager) adverts.getChildAt(0)).getAdapter() != null);

		// The pager is the ImageCycleView's first child, which its constructor adds.
		assertEquals(server.store().table("adverts").size(), ((ViewPager) adverts.getChildAt(0)).getAdapter().getCount());
		Set<String> names = new HashSet<String>();
		for (JsonObject g : server.store().table("goods")) {
			names.add(g.get("goodname").getAsString());
		}
		for (ListAdapter list : new ListAdapter[] { flash.getAdapter(), hot.getAdapter() }) {
			for (int i = 0; i < list.getCount(); i++) {
				// Each shown item must be a Good whose name exists on the server; the order and
				// the count are not checked.
				assertTrue(names.contains(((Good) list.getItem(i)).getGoodname()));
			}
		}
	}
}
