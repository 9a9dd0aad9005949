/*
 * Tests address management and the three-column area picker against addresses stored by the test
 * server. `rows` waits until a list has exactly n rows, both in its adapter and as laid-out
 * children, and optionally checks the name of the first area. `manage` logs a user in and opens
 * the address list, `edit` builds the edit screen from the intent just started, and `saved` finds
 * a stored address by contact name. Results from the area picker are passed back by hand, and
 * `pause().resume()` on the list controller makes it show the server's current addresses again.
 */
package com.velralio.unitgroup.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.activity.MainActivity;
import com.velralio.unitgroup.entity.Area;
import com.velralio.unitgroup.mine.activity.AddressManageActivity;
import com.velralio.unitgroup.shopping.activity.AreaActivity;
import com.velralio.unitgroup.shopping.activity.EditAddressActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

public class AddressTest extends ShopTestBase {

	private static ListView rows(Activity a, int id, int n, String first) {
		ListView lv = (ListView) a.findViewById(id);
		// Child count is checked as well as adapter count because tests then tap `getChildAt`
		// views, which exist only after layout.
		waitUntil(n + " rows", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == n && lv.getChildCount() == n
				&& (first == null || first.equals(((Area) lv.getAdapter().getItem(0)).getAreaname())));
		return lv;
	}

	private static ActivityController<AddressManageActivity> manage(int user, int n) {
		login(Robolectric.buildActivity(Activity.class).setup().get(), user);
		ActivityController<AddressManageActivity> c = Robolectric.buildActivity(AddressManageActivity.class).setup();
		rows(c.get(), R.id.mine_address_lv, n, null);
		return c;
	}

	private static EditAddressActivity edit(Activity from) {
		return Robolectric.buildActivity(EditAddressActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
	}

	/**
	 * Returns null when the user has no address with that contact name, which the wait in the
	 * first test relies on.
	 */
	private static JsonObject saved(int user, String name) {
		for (JsonObject a : server.store().where("addresses", "userid", user)) {
			if (a.get("username").getAsString().equals(name)) {
				return a;
			}
		}
		return null;
	}

	@Test
	public void mineTabOpensTheListAndAddPicksTheAreaInThreeColumns() throws Exception {
		int user = newUser();
		// The user starts with one address, which the list asserts as a single row.
		OrderFormTest.address(user, "Home");
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 2)).setup().get();
		login(main, user);
		main.findViewById(R.id.mine_address_rl).performClick();
		assertEquals(AddressManageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		ActivityController<AddressManageActivity> manage = manage(user, 1);
		manage.get().findViewById(R.id.mine_address_rl).performClick();
		EditAddressActivity edit = edit(manage.get());
		((EditText) edit.findViewById(R.id.shopping_address_edit_name_et)).setText("王五");
		((EditText) edit.findViewById(R.id.shopping_address_edit_tel_et)).setText("13912345678");
		((EditText) edit.findViewById(R.id.shopping_address_edit_address_et)).setText("天河路1号");
		edit.findViewById(R.id.shopping_address_edit_area_ll).performClick();
		Intent pick = shadowOf(edit).getNextStartedActivity();
		AreaActivity area = Robolectric.buildActivity(AreaActivity.class, pick).setup().get();
		// On open, the picker loads the first province, its first city and that city's districts
		// without any taps.
		rows(area, R.id.area_district_lv, 3, "东城区"); // the first province's chain has loaded
		rows(area, R.id.area_province_lv, 3, "北京市").getChildAt(1).performClick();
		rows(area, R.id.area_city_lv, 2, "福州市");
		rows(area, R.id.area_district_lv, 4, "鼓楼区"); // the first city's districts have loaded
		// Choosing a city reloads only the district column: the second city of this province has 2
		// districts.
		rows(area, R.id.area_city_lv, 2, "福州市").getChildAt(1).performClick();
		rows(area, R.id.area_district_lv, 2, "思明区");
		// another province: its first city, not the old province's second one
		rows(area, R.id.area_province_lv, 3, null).getChildAt(2).performClick();
		rows(area, R.id.area_city_lv, 2, "广州市");
		// Tapping a district finishes the picker with the chosen province, city and district.
		rows(area, R.id.area_district_lv, 2, "越秀区").getChildAt(0).performClick();
		assertTrue(area.isFinishing());
		shadowOf(edit).receiveResult(pick, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
		assertEquals("广东省广州市越秀区", text(edit, R.id.shopping_address_edit_city_tv));

		// This toggle makes the new address the default, so the stored flag is 1 and the older
		// address drops to 0.
		edit.findViewById(R.id.shopping_address_edit_address_choose_iv).performClick();
		edit.findViewById(R.id.shopping_address_edit_ok_btn).performClick();
		waitUntil("address saved", () -> saved(user, "王五") != null && edit.isFinishing());
		JsonObject a = saved(user, "王五");
		assertEquals("440000 440100 440104 广州市 1", a.get("povince").getAsString() + " " + a.get("city").getAsString() + " "
				+ a.get("area").getAsString() + " " + a.get("cityName").getAsString() + " " + a.get("isdefault").getAsInt());
		assertEquals(0, saved(user, "Home").get("isdefault").getAsInt());
		// After pausing and resuming, the list must show both addresses.
		manage.pause().resume();
		rows(manage.get(), R.id.mine_address_lv, 2, null);
	}

	@Test
	public void editSetsDefaultAndDeleteRemovesTheRow() throws Exception {
		int user = newUser();
		OrderFormTest.address(user, "Home");
		OrderFormTest.address(user, "Office");
		ActivityController<AddressManageActivity> manage = manage(user, 2);
		ListView lv = (ListView) manage.get().findViewById(R.id.mine_address_lv);
		// Only the first row of the list shows the default mark, while the second row is the one
		// edited below.
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.item_mine_address_default_iv).getVisibility());
		lv.getChildAt(1).findViewById(R.id.item_mine_address_modify_iv).performClick();
		EditAddressActivity edit = edit(manage.get());
		assertEquals("FZG", text(edit, R.id.shopping_address_edit_city_tv));
		((EditText) edit.findViewById(R.id.shopping_address_edit_name_et)).setText("Office2");
		edit.findViewById(R.id.shopping_address_edit_address_choose_iv).performClick();
		edit.findViewById(R.id.shopping_address_edit_ok_btn).performClick();
		waitUntil("address edited", () -> saved(user, "Office2") != null);
		// The edited address keeps its district code, becomes the default, and Home loses the
		// default flag.
		assertEquals("350102 1 0", saved(user, "Office2").get("area").getAsString() + " "
				+ saved(user, "Office2").get("isdefault").getAsInt() + " " + saved(user, "Home").get("isdefault").getAsInt());

		manage.pause().resume();
		ListView again = rows(manage.get(), R.id.mine_address_lv, 2, null);
		waitUntil("edited row", () -> "Office2".equals(text(again.getChildAt(1), R.id.item_mine_address_name_tv)));
		// The first row, Home, is deleted, so only Office2 must remain on the server.
		again.getChildAt(0).findViewById(R.id.item_mine_address_del_iv).performClick();
		waitUntil("deleted", () -> again.getAdapter().getCount() == 1);
		List<JsonObject> left = server.store().where("addresses", "userid", user);
		assertEquals(1, left.size());
		assertEquals("Office2", left.get(0).get("username").getAsString());
	}

	@Test
	public void emptyOrBadFieldsAreRefused() {
		int before = server.store().table("addresses").size();
		EditAddressActivity edit = Robolectric.buildActivity(EditAddressActivity.class,
				new Intent().putExtra("addressEdit", "添加地址").putExtra("type", 1)).setup().get();
		View ok = edit.findViewById(R.id.shopping_address_edit_ok_btn);
		EditText tel = (EditText) edit.findViewById(R.id.shopping_address_edit_tel_et);
		// The checks run in a fixed order: contact name, mobile present, mobile format, city, then
		// street address; each click fixes one field and expects the next message.
		ok.performClick();
		assertEquals("联系人不能为空！", toast());
		((EditText) edit.findViewById(R.id.shopping_address_edit_name_et)).setText("王五");
		ok.performClick();
		assertEquals("手机号不能为空！", toast());
		tel.setText("12345");
		ok.performClick();
		assertEquals("手机号码输入有误！", toast());
		// Numbers with these prefixes pass the format check and reach the city check, while 12345
		// fails it on length.
		for (String mobile : new String[] { "17712345678", "19912345678", "14712345678", "13912345678" }) {
			tel.setText(mobile);
			ok.performClick();
			assertEquals(mobile, "城市不能为空！", toast());
		}
		edit.findViewById(R.id.shopping_address_edit_area_ll).performClick();
		// This stands in for the area picker's reply, with result code 100 and the three codes
		// joined into one string.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), 100, new Intent().putExtra("provinceName", "广东省")
				.putExtra("cityName", "广州市").putExtra("districtName", "越秀区").putExtra("code", "440000440100440104"));
		ok.performClick();
		assertEquals("地址不能为空！", toast());
		// None of the refused saves may add a row to the address table.
		assertEquals(before, server.store().table("addresses").size());
	}
}
