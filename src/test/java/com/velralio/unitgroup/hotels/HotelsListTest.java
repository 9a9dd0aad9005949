/*
 * Robolectric tests of the hotel list screen, run against the in-memory store of the test server
 * that ShopTestBase provides. open() plants a GPS last-known location, starts the main screen and
 * taps the third tile of its category grid, then builds the hotel list from the intent that tap
 * started. rows() waits for the adapter to hold an exact number of hotels and reads each one's id
 * and price. pop() and pick() work inside the most recent popup window, so they must follow the
 * tap that opens it. The test that adds hotels removes them in a finally block under the store's
 * lock, so later tests see only the seed data.
 */
package com.velralio.unitgroup.hotels;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.activity.MainActivity;
import com.velralio.unitgroup.entity.Hotel;
import com.velralio.unitgroup.hotels.activity.HotelsDetailActivity;
import com.velralio.unitgroup.hotels.activity.HotelsMainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HotelsListTest extends ShopTestBase {

	/** Opens the hotel list from the Home tab's hotel tile, the device standing at lng/lat. */
	private static HotelsMainActivity open(double lng, double lat) {
		// The fix must be in place before MainActivity is built, because open() offers no later
		// point to set it.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(lng);
		here.setLatitude(lat);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = (GridView) main.findViewById(R.id.home_category_gv);
		// Position 2 is the third tile of the Home category grid; the assertion below fails if
		// that tile starts anything other than the hotel list.
		shadowOf(grid).performItemClick(2);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(HotelsMainActivity.class.getName(), next.getComponent().getClassName());
		// setup() runs the whole start-up, so the screen's own loading is under way before rows()
		// starts waiting.
		return Robolectric.buildActivity(HotelsMainActivity.class, next).setup().get();
	}

	/** "id:price" of each row, once the list holds n rows. */
	private static List<String> rows(HotelsMainActivity activity, int n) {
		ListView lv = (ListView) activity.findViewById(R.id.hotel_lv);
		// The count is exact: asking for 10 ends the wait after the first page, while asking for
		// 12 waits until the second page has been appended.
		waitUntil(n + " hotels", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == n);
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < n; i++) {
			Hotel h = (Hotel) lv.getAdapter().getItem(i);
			// Example: hotel 2 priced 328 gives "2:328".
			out.add(h.getHotelid() + ":" + h.getPrice());
		}
		return out;
	}

	private static View pop(int id) {
		// Reads only the latest popup, so a call must come after the tab or button that opens the
		// popup wanted.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	/** Taps option i of a grid in the open popup. */
	private static void pick(int grid, int i) {
		GridView gv = (GridView) pop(grid);
		// The option cells may not exist yet when the popup opens, so the grid must hold more than
		// i children before child i is tapped.
		waitUntil("popup options", () -> gv.getChildCount() > i);
		gv.getChildAt(i).findViewById(R.id.item_hotel_screening_rb).performClick();
	}

	@Test
	public void listSentWithLocationPagesAndOpensDetail() {
		// 8 more hotels than the seed's 4, far away, so the list has a second page; removed at the end
		List<JsonObject> added = new ArrayList<JsonObject>();
		for (int i = 0; i < 8; i++) {
			// Each copy starts from seeded hotel 4, so it has all of that table's fields. Latitude
			// 27.0 puts it far from the device, and star 0 gives it no star text. Its room at
			// price 50 is cheaper than any of the four seeded hotels (the lowest is 128), so a
			// dearest-first list puts the new hotels after them.
			JsonObject h = server.store().find("hotels", "hotelid", 4).deepCopy(), r = new JsonObject();
			h.addProperty("hotelid", 900 + i);
			h.addProperty("areacode", "350199");
			h.addProperty("latitude", 27.0);
			h.addProperty("star", 0);
			r.addProperty("roomid", 900 + i);
			r.addProperty("hotelid", 900 + i);
			r.addProperty("price", 50);
			r.addProperty("bed", 1);
			r.addProperty("breakfast", 0);
			added.add(h);
			added.add(r);
		}
		// Inserts hold the store's monitor, as every other store write in these tests does.
		synchronized (server.store()) {
			// Even indices of added are hotels and odd ones are their rooms, because the loop
			// above put them in pairs.
			for (int i = 0; i < added.size(); i++)
				server.store().table(i % 2 == 0 ? "hotels" : "rooms").add(added.get(i));
		}
		try {
			HotelsMainActivity activity = open(119.2921, 26.092);
			ListView lv = (ListView) activity.findViewById(R.id.hotel_lv);
			// first page: 10 rows, dearest first; hotel 1 is where the device stands
			assertEquals(Arrays.asList("2:328", "1:298", "3:268", "4:128"), rows(activity, 10).subList(0, 4));
			// By the price order above, row 1 is hotel 1.
			assertEquals("0m", ((Hotel) lv.getAdapter().getItem(1)).getDistance());
			// A null convertView builds a fresh row; the next call passes this view back in, to
			// check that reusing it for a starless hotel clears the star text.
			View row = lv.getAdapter().getView(1, null, lv);
			assertEquals("福州西湖大酒店 五星级酒店 ￥298起 0m", text(row, R.id.hotel_name_tv) + " " + text(row, R.id.hotel_star_tv)
					+ " " + text(row, R.id.hotel_price_tv) + " " + text(row, R.id.hotel_distance_tv));
			// a row reused for a hotel without stars shows none
			assertEquals("", text(lv.getAdapter().getView(4, row, lv), R.id.hotel_star_tv));
			// scrolled to the end: the second page is appended
			lv.setSelection(9);
			// 12 = 4 seeded + 8 added: the 10 rows of page one plus the remaining 2.
			rows(activity, 12);

			// Position 1 is hotel 1, so the detail intent must carry hotelid 1.
			shadowOf(lv).performItemClick(1);
			Intent next = shadowOf(activity).getNextStartedActivity();
			assertEquals(HotelsDetailActivity.class.getName(), next.getComponent().getClassName());
			assertEquals(1, next.getIntExtra("hotelid", 0));
		} finally {
			synchronized (server.store()) {
				// removeAll matches by equals, and a hotel copy never equals a room object.
				// Passing the mixed list to both tables therefore takes the hotels out of one
				// table and the rooms out of the other.
				server.store().table("hotels").removeAll(added);
				server.store().table("rooms").removeAll(added);
			}
		}
	}

	@Test
	public void sortsAndFilters() {
		// the price tab, tapped before the location has come, already gives the list its rows
		ActivityController<HotelsMainActivity> early = Robolectric.buildActivity(HotelsMainActivity.class).create();
		early.get().findViewById(R.id.hotel_restlist_tab_price_rb).performClick();
		assertNotNull(((ListView) early.get().findViewById(R.id.hotel_lv)).getAdapter());
		early.destroy();

		HotelsMainActivity activity = open(119.3, 26.1);
		// With no tab tapped, the list is ordered by price, dearest first.
		assertEquals(Arrays.asList("2:328", "1:298", "3:268", "4:128"), rows(activity, 4));
		activity.findViewById(R.id.hotel_restlist_tab_sale_rb).performClick();
		// The sales tab moves hotel 1 to the top, and the other three keep their relative order.
		assertEquals(Arrays.asList("1:298", "2:328", "3:268", "4:128"), rows(activity, 4));
		activity.findViewById(R.id.hotel_restlist_tab_price_rb).performClick();
		assertEquals(Arrays.asList("2:328", "1:298", "3:268", "4:128"), rows(activity, 4));
		// A second tap on the price tab flips the order to cheapest first.
		activity.findViewById(R.id.hotel_restlist_tab_price_rb).performClick();
		assertEquals(Arrays.asList("4:128", "3:268", "1:298", "2:328"), rows(activity, 4));

		// 大床 with breakfast: hotel 4 has none, the others' cheapest such room
		activity.findViewById(R.id.hotel_restlist_tab_screening_rb).performClick();
		pick(R.id.bed_gv, 1);
		pick(R.id.breakfast_gv, 1);
		pop(R.id.hotel_pop_screening_ok_btn).performClick();
		// Each hotel now shows its cheapest matching room, and the cheapest-first order from the
		// second price tap still holds: 268, 368, 458.
		assertEquals(Arrays.asList("3:268", "2:368", "1:458"), rows(activity, 3));

		activity.findViewById(R.id.hotel_restlist_tab_position_rb).performClick();
		// Area option 2 is the third entry of the area grid; only hotel 2 lies in it, and the
		// position tab then shows that area's name.
		pick(R.id.area_gv, 2);
		pop(R.id.hotel_pop_area_ok_btn).performClick();
		assertEquals(Arrays.asList("2:368"), rows(activity, 1));
		assertEquals("台江区", text(activity, R.id.hotel_restlist_tab_position_rb));
	}

	@Test
	public void eachLocationRequestBroadcastsItsFix() {
		HotelsMainActivity activity = open(119.3, 26.1);
		com.velralio.unitgroup.util.Location location = new com.velralio.unitgroup.util.Location(activity);
		// Clearing first means the counts below see only broadcasts from this test's requests, not
		// those from the screen's start-up.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		for (int i = 1; i <= 2; i++) {
			location.requestLocationInfo();
			// Idling the main looper delivers the fix. After request i the total must be exactly
			// i, so a request that sends nothing, or sends twice, fails.
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(i, shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
					.filter(b -> "MyApplication".equals(b.getAction())).count());
		}
	}
}
