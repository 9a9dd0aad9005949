/*
 * Robolectric tests of the review screens opened from order rows that wait for a review, using
 * MyOrderTest's helpers to seed orders and reach the lists. review() opens the review screen from
 * a row and fills in the stars and text. send() submits and waits for the screen to finish with
 * the success toast. addPhoto() feeds a gallery result and then a crop result back to the screen.
 * Each test then reads, by order number, the reviews the app stored and the order's new status.
 */
package com.velralio.unitgroup.mine;

import static com.velralio.unitgroup.mine.MyOrderTest.item;
import static com.velralio.unitgroup.mine.MyOrderTest.list;
import static com.velralio.unitgroup.mine.MyOrderTest.myOrders;
import static com.velralio.unitgroup.mine.MyOrderTest.next;
import static com.velralio.unitgroup.mine.MyOrderTest.open;
import static com.velralio.unitgroup.mine.MyOrderTest.order;
import static com.velralio.unitgroup.mine.MyOrderTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.entity.Order;
import com.velralio.unitgroup.mine.activity.EvaluationOrderActivity;
import com.velralio.unitgroup.mine.activity.MyOrderActivity;
import com.velralio.unitgroup.mine.activity.OrderManyActivity;
import com.velralio.unitgroup.mine.activity.UnOrderActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Reviews of orders waiting for one: one item, several items, refused text. */
public class OrderReviewTest extends ShopTestBase {

	/** Picks a photo for a slot through the photo popup, the gallery and the crop screen. */
	private static void addPhoto(Activity a, View slot) {
		// The slot click opens the photo popup; its gallery option then starts an activity for a
		// result.
		slot.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.photo_pop_photos).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		// Results are fed in the order the screen asks for them: first the picked image's uri,
		// then the cropped bitmap in the data extra. An 8x8 bitmap is enough to fill the slot.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	private static List<JsonObject> comments(String table, String orderno) {
		return server.store().where(table, "orderno", orderno);
	}

	/** Writes a review of the row's order and sends it; returns the review screen once it closed. */
	private static EvaluationOrderActivity review(Activity from, ListView lv, int i, int stars, String text) {
		// On a row waiting for a review, the action button opens the review screen.
		item(lv, i).findViewById(R.id.item_mine_order_action_tv).performClick();
		EvaluationOrderActivity e = next(from, EvaluationOrderActivity.class);
		((RatingBar) e.findViewById(R.id.evaluation_comment_stars_rb)).setRating(stars);
		((EditText) e.findViewById(R.id.evaluation_comment_content_et)).setText(text);
		// Returned before sending, so a test can check the form or add photos first.
		return e;
	}

	private static void send(EvaluationOrderActivity e) {
		e.findViewById(R.id.evaluation_comment_ok_btn).performClick();
		waitUntil("review sent", e::isFinishing);
		assertEquals("评价成功！", toast());
	}

	@Test
	public void reviewOneGoodWithAPhotoMarksThatOrderDone() {
		int u = newUser();
		order("orders", 5, u, "待评价");
		order("orders", 5, u, "待评价");
		MyOrderActivity a = myOrders(u);
		ListView lv = list(a, R.id.mine_order_lv, 2);
		// The reviewed order is taken from row 1 by number, so the checks below know which of the
		// two copies changed.
		String no = ((Order) lv.getItemAtPosition(1)).getOrderno();
		EvaluationOrderActivity e = review(a, lv, 1, 4, "肉松很香");
		// "4/100" means four characters typed out of a 100-character limit.
		assertEquals("4/100", text(e, R.id.evaluation_comment_content_sum_tv));
		addPhoto(e, e.findViewById(R.id.evaluation_comment_iv1));
		// Filling slot 1 reveals slot 2.
		assertEquals(View.VISIBLE, e.findViewById(R.id.evaluation_comment_iv2).getVisibility());
		EditText et = (EditText) e.findViewById(R.id.evaluation_comment_content_et);
		// A single space counts as blank: the send is refused, and the wait checks that no loading
		// dialog is left showing.
		et.setText(" ");
		e.findViewById(R.id.evaluation_comment_ok_btn).performClick();
		waitUntil("blank review refused", () -> !ShadowDialog.getLatestDialog().isShowing());
		et.setText("肉松很香");
		send(e);

		JsonObject c = comments("goodcomments", no).get(0);
		// Good 13 is the good in seeded order 5, and rank 4 is the number of stars given.
		assertEquals("13 4 肉松很香", c.get("goodid") + " " + c.get("commentrank") + " " + c.get("commentcontent").getAsString());
		assertEquals(1, c.getAsJsonArray("commentpic").size());
		assertEquals("交易成功", row("orders", no).get("orderstatus").getAsString());
		waitUntil("row done", () -> text(item(lv, 1), R.id.item_mine_order_tv).equals("交易成功"));
		// The other copy, in row 0, still waits for a review.
		assertEquals("等待评价", text(item(lv, 0), R.id.item_mine_order_tv));
	}

	@Test
	public void reviewHotelEntertainmentAndPointsOrdersByTheirTitles() {
		int u = newUser();
		String hotel = order("hotelorders", 1, u, "待评价"), fun = order("entertainmentorders", 2, u, "待评价");
		String points = order("integralorders", 2, u, "待评价");
		MyOrderActivity a = myOrders(u);
		// Every order here is on another tab, so the goods tab lists none. Waiting for its refresh
		// to stop lets that empty load finish before the hotel tab is chosen.
		ListView lv = list(a, R.id.mine_order_lv, 0);
		waitUntil("goods tab loaded", () -> !((SwipeRefreshLayout) a.findViewById(R.id.mine_order_swipeRefreshLayout)).isRefreshing());
		a.findViewById(R.id.mine_order_hotel_rb).performClick();
		waitUntil("hotel row", () -> lv.getCount() == 1 && hotel.equals(((Order) lv.getItemAtPosition(0)).getOrderno()));
		EvaluationOrderActivity e = review(a, lv, 0, 5, "湖景很好");
		// The title shows that the screen knows which kind of order it reviews.
		assertEquals("酒店评价", text(e, R.id.tv_titlebar_title));
		send(e);
		a.findViewById(R.id.mine_order_entertainment_rb).performClick();
		waitUntil("entertainment row", () -> lv.getCount() == 1 && fun.equals(((Order) lv.getItemAtPosition(0)).getOrderno()));
		send(review(a, lv, 0, 3, "密室有趣"));
		// Points orders are reviewed from the points list on the Mine tab, not from My orders.
		UnOrderActivity un = open(MyOrderTest.mine(u), R.id.mine_integral_rl, UnOrderActivity.class);
		send(review(un, list(un, R.id.mine_order_un_lv, 1), 0, 4, "袋子结实"));

		// Each kind of order writes its review to its own table.
		assertEquals("湖景很好", comments("hotelcomments", hotel).get(0).get("commentcontent").getAsString());
		assertEquals("密室有趣", comments("entertainmentcomments", fun).get(0).get("commentcontent").getAsString());
		assertEquals("袋子结实", comments("integralgoodcomments", points).get(0).get("commentcontent").getAsString());
	}

	@Test
	public void reviewEachItemOfAPointsOrder() {
		int u = newUser();
		String no = order("integralorders", 2, u, "待评价");
		JsonArray items = row("integralorders", no).getAsJsonArray("gooditems");
		// This leaves four items: seeded order 2's item (good 3), the first item of order 1 (good
		// 2), then the two copies below, given goods 1 and 4.
		items.add(server.store().find("integralorders", "orderid", 1).getAsJsonArray("gooditems").get(0).deepCopy());
		for (int id : new int[] { 1, 4 }) {
			items.add(items.get(0).deepCopy());
			items.get(items.size() - 1).getAsJsonObject().addProperty("goodid", id);
		}
		UnOrderActivity un = open(MyOrderTest.mine(u), R.id.mine_integral_rl, UnOrderActivity.class);
		item(list(un, R.id.mine_order_un_lv, 1), 0).findViewById(R.id.item_mine_order_action_tv).performClick();
		OrderManyActivity m = next(un, OrderManyActivity.class);
		assertEquals("积分商品评价", text(m, R.id.tv_titlebar_title));
		ListView lv = (ListView) m.findViewById(R.id.mine_order_many_lv);
		String[] texts = { "袋子结实", "伞很好用", "杯子保温", "充电很快" };
		for (int i = 0; i < 4; i++) {
			RatingBar rb = (RatingBar) item(lv, i).findViewById(R.id.item_mine_order_many_stars_rb);
			// Each bar is set to 1 and then to 5 - i, each time after a touch-down, so the last
			// value must be the one stored: rows 0 to 3 end at 5, 4, 3 and 2.
			for (int stars : new int[] { 1, 5 - i }) {
				rb.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
				rb.setRating(stars);
			}
			((EditText) item(lv, i).findViewById(R.id.item_mine_order_many_comment_et)).setText(texts[i]);
		}
		View first = item(lv, 0);
		// Row 0 is read again after scrolling through the others, to check that its stars and text
		// survived view reuse.
		assertEquals("5.0 袋子结实", ((RatingBar) first.findViewById(R.id.item_mine_order_many_stars_rb)).getRating() + " " + text(first, R.id.item_mine_order_many_comment_et));
		m.findViewById(R.id.mine_order_many_ok_btn).performClick();
		// The wait ends only when all four reviews are stored and the screen is finishing.
		waitUntil("reviews sent", () -> comments("integralgoodcomments", no).size() == 4 && m.isFinishing());
		assertEquals("交易成功", row("integralorders", no).get("orderstatus").getAsString());
		Set<String> sent = new HashSet<String>();
		for (JsonObject c : comments("integralgoodcomments", no))
			sent.add(c.get("goodid") + " " + c.get("commentrank") + " " + c.get("commentcontent").getAsString());
		// Compared as sets, because the order in which the reviews are stored is not checked.
		assertEquals(new HashSet<String>(Arrays.asList("3 5 袋子结实", "2 4 伞很好用", "1 3 杯子保温", "4 2 充电很快")), sent);
	}

	@Test
	public void emptyReviewIsRefusedAndLongTextIsCut() {
		int u = newUser();
		String no = order("orders", 5, u, "待评价");
		MyOrderActivity a = myOrders(u);
		EvaluationOrderActivity e = review(a, list(a, R.id.mine_order_lv, 1), 0, 4, "");
		// With empty text the send is refused with a toast, and nothing is stored.
		e.findViewById(R.id.evaluation_comment_ok_btn).performClick();
		assertEquals("评价内容不能为空！", toast());
		EditText et = (EditText) e.findViewById(R.id.evaluation_comment_content_et);
		// A hundred copies of one character fill the limit exactly. Appending one more at the end
		// is refused with a toast, and the length stays 100.
		et.setText(new String(new char[100]).replace('\0', '好'));
		et.setSelection(100);
		et.getText().append("多");
		assertEquals("您输入的字数已经超过了限制！", toast());
		assertEquals(100, et.length());
		assertFalse(e.isFinishing());
		assertTrue(comments("goodcomments", no).isEmpty());
	}
}
