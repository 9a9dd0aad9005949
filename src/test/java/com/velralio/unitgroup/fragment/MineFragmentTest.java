/*
 * Checks the Mine tab of the main screen against the test server: the header's user figures and
 * order badges, and daily sign-in. It also covers the avatar chain from camera or gallery through
 * crop to upload, the two share rows, logout, and which rows need a login. mine() builds the
 * screen with the login stored between create and start. settle waits until every request has been
 * answered before the header is read, and row taps are checked through the next started activity.
 */
package com.velralio.unitgroup.fragment;

import static com.velralio.unitgroup.activity.AccountTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.activity.LoginActivity;
import com.velralio.unitgroup.activity.MainActivity;
import com.velralio.unitgroup.home.activity.IntegralExchangeActivity;
import com.velralio.unitgroup.mine.activity.AddressManageActivity;
import com.velralio.unitgroup.mine.activity.MyFavoritesActivity;
import com.velralio.unitgroup.mine.activity.MyOrderActivity;
import com.velralio.unitgroup.mine.activity.UnOrderActivity;
import com.velralio.unitgroup.mine.activity.UserInfoActivity;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.view.CustomDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The Mine tab (MainActivity tab 2): header, sign-in, avatar, shares, logout and its rows. */
public class MineFragmentTest extends ShopTestBase {

	/** MainActivity on the Mine tab, with the user logged in first when id > 0. */
	private static MainActivity mine(int id) {
		// Only create() runs here. The login is stored before start and resume, so a logged-in
		// user is in place for the rest of the lifecycle.
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 2)).create();
		if (id > 0) {
			login(c.get(), id);
		}
		return c.start().postCreate(null).resume().visible().get();
	}

	private static String started(Activity a, int id) {
		a.findViewById(id).performClick();
		// If the tap started nothing, getComponent is called on null and the test fails, so a row
		// that does nothing cannot pass.
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void headerShowsTheUserAndOrderBadges() {
		int id = newUser();
		// Holds the store's monitor while the user and six orders are changed, so a server that
		// locks the same object cannot answer from a half-edited store.
		synchronized (server.store()) {
			JsonObject u = server.store().find("users", "userid", id);
			u.addProperty("nickname", "头像" + id);
			u.addProperty("balance", 321);
			u.addProperty("grab", 12);
			u.addProperty("userpoint", 456);
			u.addProperty("signcount", 7);
			// Two orders awaiting payment, one awaiting delivery and three awaiting review give
			// the badges 2 1 3.
			String[] states = { "待付款", "待付款", "待收货", "待评价", "待评价", "待评价" };
			for (int i = 0; i < states.length; i++) {
				JsonObject o = new JsonObject();
				o.addProperty("orderno", "mine" + id + "-" + i);
				o.addProperty("userid", id);
				o.addProperty("orderstatus", states[i]);
				server.store().table("orders").add(o);
			}
		}
		MainActivity a = mine(id);
		settle(a);
		assertEquals(View.VISIBLE, a.findViewById(R.id.mine_user_info_rl).getVisibility());
		assertEquals("头像" + id, text(a, R.id.mine_name_tv));
		assertEquals("账户余额：321元", text(a, R.id.mine_money_tv));
		assertEquals("红包余额：12元", text(a, R.id.mine_redpackage_tv));
		assertEquals("积分：456", text(a, R.id.mine_integer_tv));
		assertEquals("总签到：7天", text(a, R.id.mine_sign_sum_tv));
		assertEquals("2 1 3", text(a, R.id.mine_pay_tv) + " " + text(a, R.id.mine_receive_tv) + " " + text(a, R.id.mine_comment_tv));
	}

	/**
	 * The expected 4 assumes newUser's account starts at 3 sign-ins. The second tap on the same
	 * day is refused and leaves both the screen and the store at 4.
	 */
	@Test
	public void signInCountsOnceADay() {
		int id = newUser();
		MainActivity a = mine(id);
		settle(a);
		a.findViewById(R.id.mine_sign_ll).performClick();
		waitUntil("sign", () -> toast() != null && toast().startsWith("签到成功"));
		assertEquals("总签到：4天", text(a, R.id.mine_sign_sum_tv));
		a.findViewById(R.id.mine_sign_ll).performClick();
		waitUntil("refusal", () -> "今天已经签到过了，明天再来吧！".equals(toast()));
		assertEquals("总签到：4天", text(a, R.id.mine_sign_sum_tv));
		assertEquals(4, server.store().find("users", "userid", id).get("signcount").getAsInt());
	}

	@Test
	public void avatarFromTheGalleryIsCroppedUploadedAndShown() {
		int id = newUser();
		MainActivity a = mine(id);
		settle(a);
		a.findViewById(R.id.mine_user_rl).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		// a camera left without a picture crops nothing
		pop.getContentView().findViewById(R.id.photo_pop_take).performClick();
		IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
		assertEquals(null, shadowOf(a).getNextStartedActivityForResult());
		a.findViewById(R.id.mine_user_rl).performClick();
		pop.getContentView().findViewById(R.id.photo_pop_photos).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Any content URI can stand for the picked image; only the crop request that follows it is
		// checked.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap picked = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		picked.eraseColor(0xff336699);
		// The crop returns a 200×200 bitmap under the data extra. That width is what the wait
		// below looks for in the head image.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picked));
		waitUntil("upload", () -> "图片上传成功!".equals(toast()));
		// The upload saves a path under /upload/ on the user's record.
		assertTrue(server.store().find("users", "userid", id).get("userphoto").getAsString().startsWith("/upload/"));
		ImageView head = (ImageView) a.findViewById(R.id.mine_iv);
		waitUntil("new head", () -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth() == 200);
	}

	/**
	 * Runs logged out, so sharing needs no login. Each row must start a chooser that wraps a send
	 * intent with some text.
	 */
	@Test
	public void bothSharesOpenTheShareChooser() {
		MainActivity a = mine(0);
		for (int id : new int[] { R.id.mine_red_package_rl, R.id.mine_share_rl }) {
			a.findViewById(id).performClick();
			Intent chooser = shadowOf(a).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, send.getAction());
			assertFalse(send.getStringExtra(Intent.EXTRA_TEXT).isEmpty());
		}
	}

	/**
	 * After OK, the header is hidden, the sign count drops to 0 and the stored userId reads 0. The
	 * information row then asks for a login again.
	 */
	@Test
	public void logoutAsksThenClearsTheHeader() {
		int id = newUser();
		MainActivity a = mine(id);
		settle(a);
		a.findViewById(R.id.mine_signout_btn).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CustomDialog && d.isShowing());
		d.findViewById(R.id.custom_dialog_ok_btn).performClick();
		assertFalse(d.isShowing());
		assertEquals(View.GONE, a.findViewById(R.id.mine_user_info_rl).getVisibility());
		assertEquals("总签到：0天", text(a, R.id.mine_sign_sum_tv));
		assertEquals(0, PreferenceUtils.getPrefInt(a, "userId", -1));
		assertEquals(LoginActivity.class.getName(), started(a, R.id.mine_information_ll));
	}

	/**
	 * The two arrays pair by index, so screens[i] is the screen for rows[i], and the pay, receive,
	 * comment and integral rows all open UnOrderActivity. When logged out, those eight rows plus
	 * the avatar, sign-in and title-bar button open login, while integral exchange opens without
	 * one.
	 */
	@Test
	public void rowsAskForLoginWhenLoggedOutAndOpenTheirScreensWhenLoggedIn() {
		int[] rows = { R.id.mine_information_ll, R.id.mine_collection_ll, R.id.mine_order_rl, R.id.mine_pay_rl,
				R.id.mine_receive_rl, R.id.mine_comment_rl, R.id.mine_integral_rl, R.id.mine_address_rl };
		Class<?>[] screens = { UserInfoActivity.class, MyFavoritesActivity.class, MyOrderActivity.class, UnOrderActivity.class,
				UnOrderActivity.class, UnOrderActivity.class, UnOrderActivity.class, AddressManageActivity.class };
		MainActivity out = mine(0);
		for (int row : new int[] { R.id.mine_user_rl, R.id.mine_sign_ll, R.id.tv_titlebar_right, rows[0], rows[1], rows[2], rows[3], rows[4], rows[5], rows[6], rows[7] }) {
			assertEquals(LoginActivity.class.getName(), started(out, row));
		}
		assertEquals(IntegralExchangeActivity.class.getName(), started(out, R.id.mine_integral_exchange_rl));
		// A fresh screen for a new logged-in user, so nothing carries over from the logged-out
		// one.
		MainActivity in = mine(newUser());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(screens[i].getName(), started(in, rows[i]));
		}
	}
}
