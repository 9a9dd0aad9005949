/*
 * Drives the profile screens against the test server and checks both the screen and the server's
 * stored user record. The `profile` helper logs a fresh user in and opens the profile. Each test
 * then works a profile row, a popup, a date dialog or an edit activity, and waits for the success
 * toast before it reads the stored field back. Edit and password activities are built by hand from
 * the intent the previous screen started, and results are passed back with `receiveResult`. The
 * refusal tests check that no stored value changed and that the user can still log in with the old
 * data.
 */
package com.velralio.unitgroup.mine;

import static com.velralio.unitgroup.activity.AccountTest.loginWith;
import static com.velralio.unitgroup.activity.AccountTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.activity.LoginActivity;
import com.velralio.unitgroup.mine.activity.ModifyPwdActivity;
import com.velralio.unitgroup.mine.activity.UserInfoActivity;
import com.velralio.unitgroup.mine.activity.UserInfoEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/** The profile (UserInfoActivity, UserInfoEditActivity) and the password change (ModifyPwdActivity). */
public class ProfileTest extends ShopTestBase {

	/**
	 * Logging in before the profile is built is needed because the profile shows the logged-in
	 * user's data as soon as it is set up.
	 */
	private static UserInfoActivity profile(int id) {
		login(Robolectric.buildActivity(LoginActivity.class).setup().get(), id);
		return Robolectric.buildActivity(UserInfoActivity.class).setup().get();
	}

	/**
	 * Reads one field of the user's row straight from the server store, so asserts check what was
	 * saved and not only what the screen shows.
	 */
	private static String stored(int id, String field) {
		return server.store().find("users", "userid", id).get(field).getAsString();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void showsTheUserAndSavesGenderAndBirthday() {
		int id = newUser();
		UserInfoActivity a = profile(id);
		// A new user starts with this nickname, gender, birthday and email, and with mobile
		// 13900000000 plus its id; for id 7 that is 13900000007.
		assertEquals("测试用户 男 1990-1-1 " + (13900000000L + id) + " test@example.com", text(a, R.id.mine_info_nick_tv) + " "
				+ text(a, R.id.mine_info_sex_tv) + " " + text(a, R.id.mine_info_birthday_tv) + " " + text(a, R.id.mine_info_tel_tv)
				+ " " + text(a, R.id.mine_info_email_tv));
		a.findViewById(R.id.mine_info_sex_rl).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.sex_pop_female).performClick();
		waitUntil("gender", () -> "性别修改成功！".equals(toast()));
		assertEquals("女", text(a, R.id.mine_info_sex_tv));
		assertEquals("女", stored(id, "gender"));
		a.findViewById(R.id.mine_info_birthday_rl).performClick();
		// The birthday row opens a date dialog preset to the stored birthday, so its year is 1990
		// here.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		assertEquals(1990, picker.getDatePicker().getYear());
		// DatePicker months are zero-based, so month 4 is May and the saved text becomes 2001-5-6.
		picker.updateDate(2001, 4, 6);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("birthday", () -> "生日修改成功！".equals(toast()));
		assertEquals("2001-5-6", text(a, R.id.mine_info_birthday_tv));
		assertEquals("2001-5-6", stored(id, "birthday"));
	}

	@Test
	public void nicknameMobileAndEmailAreEditedSavedAndShown() {
		int id = newUser();
		UserInfoActivity a = profile(id);
		// Each row pairs the row to tap with the text view that shows the value; `edits` gives the
		// title the edit screen gets, the new value and the store column, in the same order.
		int[][] rows = { { R.id.mine_info_nickname_rl, R.id.mine_info_nick_tv }, { R.id.mine_info_tel_rl, R.id.mine_info_tel_tv },
				{ R.id.mine_info_email_rl, R.id.mine_info_email_tv } };
		String[][] edits = { { "昵称", "新昵称" + id, "nickname" }, { "手机号", String.valueOf(15800000000L + id), "mobile" },
				{ "邮箱", "u" + id + "+shop@example.cn", "email" } };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i][0]).performClick();
			IntentForResult open = shadowOf(a).getNextStartedActivityForResult();
			assertEquals(edits[i][0], open.intent.getStringExtra("title"));
			UserInfoEditActivity e = Robolectric.buildActivity(UserInfoEditActivity.class, open.intent).setup().get();
			type(e, R.id.mine_userinfo_edit_et, edits[i][1]);
			e.findViewById(R.id.mine_userinfo_edit_ok_btn).performClick();
			waitUntil(edits[i][0], e::isFinishing);
			assertEquals(edits[i][0] + "修改成功！", toast());
			// The edit screen returns a result code per field: 1 for nickname, 2 for mobile, 3 for
			// email.
			assertEquals(i + 1, shadowOf(e).getResultCode());
			// The result must be fed back by hand so the profile can update its text view from the
			// returned intent.
			shadowOf(a).receiveResult(open.intent, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
			assertEquals(edits[i][1], text(a, rows[i][1]));
			assertEquals(edits[i][1], stored(id, edits[i][2]));
		}
	}

	@Test
	public void editRefusesAnEmptyFieldAndABadMobile() {
		int id = newUser();
		profile(id);
		// Which checks the edit screen runs follows from its title extra, so each case builds its
		// own intent.
		Intent nick = new Intent().putExtra("title", "昵称").putExtra("content", "测试用户");
		UserInfoEditActivity e = Robolectric.buildActivity(UserInfoEditActivity.class, nick).setup().get();
		type(e, R.id.mine_userinfo_edit_et, "");
		e.findViewById(R.id.mine_userinfo_edit_ok_btn).performClick();
		assertEquals("昵称不能为空！", toast());
		Intent tel = new Intent().putExtra("title", "手机号").putExtra("content", "");
		e = Robolectric.buildActivity(UserInfoEditActivity.class, tel).setup().get();
		// Eleven digits but a prefix of 12, so the mobile format check refuses it even though the
		// length is right.
		type(e, R.id.mine_userinfo_edit_et, "12345678901");
		e.findViewById(R.id.mine_userinfo_edit_ok_btn).performClick();
		assertEquals("手机号码输入有误！", toast());
		// After settling, the screen must still be open and the mobile must be unchanged, so a
		// refused value never reaches the server.
		settle(e);
		assertTrue(!e.isFinishing());
		assertEquals(String.valueOf(13900000000L + id), stored(id, "mobile"));
	}

	@Test
	public void changePasswordThenLogInWithTheNewOne() {
		int id = newUser();
		UserInfoActivity info = profile(id);
		info.findViewById(R.id.mine_info_modify_pwd_rl).performClick();
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(ModifyPwdActivity.class.getName(), next.getComponent().getClassName());
		ModifyPwdActivity a = Robolectric.buildActivity(ModifyPwdActivity.class, next).setup().get();
		type(a, R.id.mine_modify_pwd_old_et, "123456");
		// The new password holds '+', a space and '&', so logging in with it checks that these
		// characters survive the trip to the server.
		type(a, R.id.mine_modify_pwd_new_et, "new+pass 9&");
		type(a, R.id.mine_modify_pwd_new2_et, "new+pass 9&");
		a.findViewById(R.id.mine_modify_pwd_ok_btn).performClick();
		waitUntil("changed", a::isFinishing);
		assertEquals("密码修改成功！", toast());
		assertEquals(id, loginWith("user" + id, "new+pass 9&"));
	}

	@Test
	public void changePasswordRefusesEmptyWrongAndMismatchedInput() {
		int id = newUser();
		profile(id);
		ModifyPwdActivity a = Robolectric.buildActivity(ModifyPwdActivity.class).setup().get();
		// Each row is old, new, confirm and the expected toast; every row breaks exactly one rule,
		// and 123456 is the new user's starting password.
		String[][] cases = { { "", "x", "x", "请输入旧密码！" }, { "123456", "", "x", "请输入新密码！" }, { "123456", "x", "", "请再次输入新密码！" },
				{ "654321", "x", "x", "旧密码输入不正确！" }, { "123456", "x", "y", "两次密码不一致！" } };
		for (String[] c : cases) {
			type(a, R.id.mine_modify_pwd_old_et, c[0]);
			type(a, R.id.mine_modify_pwd_new_et, c[1]);
			type(a, R.id.mine_modify_pwd_new2_et, c[2]);
			a.findViewById(R.id.mine_modify_pwd_ok_btn).performClick();
			assertEquals(c[3], toast());
		}
		settle(a);
		// Logging in with the old password shows that none of the refused attempts changed it.
		assertEquals(id, loginWith("user" + id, "123456"));
	}
}
