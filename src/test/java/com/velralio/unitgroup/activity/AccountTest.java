/*
 * Drives the login, registration and password-reset screens against the test server, checking both
 * the toasts and the users the server stores. Standard output is copied into a shared buffer so
 * that code() can read back the verification code the server prints for a mobile. code() also
 * records which screen's code button is counting down, and endCountdown stops that countdown after
 * each test. settle() waits until the Volley queue is empty, so a test can show that a tap left
 * nothing pending and changed nothing.
 */
package com.velralio.unitgroup.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.VolleyUtil;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Log in, register and reset a password through the screens. */
public class AccountTest extends ShopTestBase {

	/**
	 * Every byte written to System.out since the class loaded; it is never cleared, so it grows
	 * over the whole run.
	 */
	private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

	/** The screen whose code button is counting down, and that button. */
	private static Activity counting;
	private static int countingButton;

	static {
		// The original stream is kept so output still reaches the console while it is captured;
		// autoflush is on so printed lines are not held back.
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public void write(int b) {
				out.write(b);
				synchronized (log) {
					log.write(b);
				}
			}
		}, true));
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits until the app's Volley queue has no request left, so every answer has been handled. */
	public static void settle(Activity a) {
		waitUntil("requests", () -> {
			int[] n = { 0 };
			// The filter counts each queued request and always answers false, because n[0]++ < 0
			// never holds from 0 upward, so nothing is cancelled. With two pending requests, n
			// ends at 2 and the wait goes on.
			VolleyUtil.getQueue(a).cancelAll(r -> n[0]++ < 0);
			return n[0] == 0;
		});
	}

	/** Logs in through LoginActivity; returns the stored user id. */
	public static int loginWith(String name, String pass) {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(a, R.id.login_name_et, name);
		type(a, R.id.login_pwd_et, pass);
		click(a, R.id.login_go_btn);
		// Waiting for the screen to finish covers the round trip to the server. If no id was
		// stored, the result is the default 0.
		waitUntil("login of " + name, a::isFinishing);
		return PreferenceUtils.getPrefInt(a, "userId", 0);
	}

	/** Taps the code button and returns the code the server printed as sent to this mobile. */
	private static String code(Activity a, int telId, int buttonId, String mobile) {
		type(a, telId, mobile);
		click(a, buttonId);
		counting = a;
		countingButton = buttonId;
		// Matches a printed line such as [sms] 15812345678 483920. The mobile is all digits, so
		// putting it into the pattern unquoted matches it exactly.
		Pattern sms = Pattern.compile("\\[sms\\] " + mobile + " (\\d+)");
		waitUntil("sms", () -> sms.matcher(log.toString()).find());
		settle(a);
		Matcher m = sms.matcher(log.toString());
		// find() takes the first line printed for this mobile, so each mobile must get a code only
		// once per run; callers build it from the clock or from a fresh user id.
		m.find();
		return m.group(1);
	}

	/**
	 * Ends the code button's countdown: its thread would otherwise go on posting to the main looper
	 * for a minute, into later tests and their set-up, where no application is there yet.
	 */
	@After
	public void endCountdown() {
		if (counting != null) {
			// Setting the screen's field i to 0 ends the countdown. The button then shows its idle
			// label again, which the wait below checks before the next test starts.
			ReflectionHelpers.setField(counting, "i", 0);
			waitUntil("countdown end", () -> "获取验证码".equals(text(counting, countingButton)));
			counting = null;
		}
	}

	private static <T extends Activity> T opened(Activity from, int linkId, Class<T> type) {
		click(from, linkId);
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void loginStoresTheUserAndCloses() {
		int id = newUser();
		assertEquals(id, loginWith("user" + id, "123456"));
		assertEquals("登录成功！", toast());
	}

	/**
	 * The two empty-field checks toast at once without a request, so they are asserted directly.
	 * Only the wrong password goes to the server and needs a wait, and the stored id stays 0.
	 */
	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		click(a, R.id.login_go_btn);
		assertEquals("用户名不能为空！", toast());
		type(a, R.id.login_name_et, "test");
		click(a, R.id.login_go_btn);
		assertEquals("密码不能为空！", toast());
		type(a, R.id.login_pwd_et, "wrong");
		click(a, R.id.login_go_btn);
		waitUntil("refusal", () -> "用户名或密码错误！".equals(toast()));
		assertEquals(0, PreferenceUtils.getPrefInt(a, "userId", 0));
	}

	/**
	 * The mobile is 158 plus eight clock digits: nanoTime 1234567890123 gives 67890123 and so
	 * 15867890123. The password holds a space and a plus, and the login at the end shows they were
	 * stored unchanged.
	 */
	@Test
	public void registerWithTheSentCodeThenLogIn() {
		String mobile = "158" + String.format("%08d", System.nanoTime() % 100000000);
		String name = "reg" + mobile;
		RegisterActivity a = opened(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.login_register_btn, RegisterActivity.class);
		String code = code(a, R.id.register_tel_et, R.id.register_get_verification_btn, mobile);
		type(a, R.id.register_name_et, name);
		type(a, R.id.register_pwd_et, "pw 1+2");
		type(a, R.id.register_nickname_et, "新人");
		type(a, R.id.register_verification_et, code);
		click(a, R.id.register_go_btn);
		waitUntil("registered", a::isFinishing);
		assertEquals("注册成功！", toast());
		assertEquals(server.store().find("users", "username", name).get("userid").getAsInt(), loginWith(name, "pw 1+2"));
	}

	@Test
	public void registerRefusesAWrongCodeAndABadMobile() {
		RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		type(a, R.id.register_tel_et, "12345");
		click(a, R.id.register_get_verification_btn);
		assertEquals("手机号码输入有误！", toast());
		String mobile = "158" + String.format("%08d", System.nanoTime() % 100000000);
		String code = code(a, R.id.register_tel_et, R.id.register_get_verification_btn, mobile);
		type(a, R.id.register_name_et, "reg" + mobile);
		type(a, R.id.register_pwd_et, "123456");
		type(a, R.id.register_nickname_et, "x");
		type(a, R.id.register_verification_et, code + "9");
		click(a, R.id.register_go_btn);
		waitUntil("refusal", () -> "注册失败！验证码输入错误！".equals(toast()));
		assertNull(server.store().find("users", "mobile", mobile));
		// The same last eight digits under another prefix, sent with the right code, show that a
		// code only works for the mobile it was sent to.
		String other = "157" + mobile.substring(3);
		type(a, R.id.register_tel_et, other);
		type(a, R.id.register_verification_et, code);
		// Clears the earlier toast, which has the same text, so the wait below can only pass on
		// the new refusal.
		ShadowToast.reset();
		click(a, R.id.register_go_btn);
		waitUntil("refusal", () -> "注册失败！验证码输入错误！".equals(toast()));
		assertNull(server.store().find("users", "mobile", other));
	}

	/**
	 * The mobile is 13900000000 plus the id, e.g. 13900000042 for user 42, and the test relies on
	 * newUser giving the account that mobile. The new password's plus, space, ampersand and
	 * percent must survive the reset for the later login to succeed.
	 */
	@Test
	public void resetPasswordWithTheSentCodeThenLogIn() {
		int id = newUser();
		String pass = "a+b &%c";
		PwdRetrieveActivity a = opened(Robolectric.buildActivity(LoginActivity.class).setup().get(), R.id.login_pwd_forget, PwdRetrieveActivity.class);
		String code = code(a, R.id.pwd_retrieve_tel_et, R.id.pwd_retrieve_get_verification_btn, String.valueOf(13900000000L + id));
		type(a, R.id.pwd_retrieve_verification_et, code);
		type(a, R.id.pwd_retrieve_pwd_et, pass);
		type(a, R.id.pwd_retrieve_pwd_again_et, pass);
		click(a, R.id.pwd_retrieve_go_btn);
		waitUntil("reset", a::isFinishing);
		assertEquals("修改成功！", toast());
		assertEquals(id, loginWith("user" + id, pass));
	}

	/**
	 * The stored hash is read first so the end can prove no refusal changed it. Three refusals
	 * follow: a wrong code, the first user's code tried on a second user's mobile, and mismatched
	 * passwords.
	 */
	@Test
	public void resetRefusesAWrongCodeAndMismatchedPasswords() {
		int id = newUser();
		String hash = server.store().find("users", "userid", id).get("userpass").getAsString();
		PwdRetrieveActivity a = Robolectric.buildActivity(PwdRetrieveActivity.class).setup().get();
		String code = code(a, R.id.pwd_retrieve_tel_et, R.id.pwd_retrieve_get_verification_btn, String.valueOf(13900000000L + id));
		type(a, R.id.pwd_retrieve_verification_et, code + "9");
		type(a, R.id.pwd_retrieve_pwd_et, "abc");
		type(a, R.id.pwd_retrieve_pwd_again_et, "abc");
		click(a, R.id.pwd_retrieve_go_btn);
		waitUntil("refusal", () -> "修改失败！验证码输入错误！".equals(toast()));
		int other = newUser();
		String otherHash = server.store().find("users", "userid", other).get("userpass").getAsString();
		type(a, R.id.pwd_retrieve_tel_et, String.valueOf(13900000000L + other));
		type(a, R.id.pwd_retrieve_verification_et, code);
		ShadowToast.reset();
		click(a, R.id.pwd_retrieve_go_btn);
		waitUntil("refusal", () -> "修改失败！验证码输入错误！".equals(toast()));
		assertEquals(otherHash, server.store().find("users", "userid", other).get("userpass").getAsString());
		type(a, R.id.pwd_retrieve_pwd_again_et, "abd");
		click(a, R.id.pwd_retrieve_go_btn);
		// The mismatch is caught on the phone, so its toast appears at once. settle then confirms
		// that no request is left that could change anything, and the screen stays open.
		assertEquals("两次密码输入不一致！", toast());
		settle(a);
		assertTrue(!a.isFinishing());
		assertEquals(hash, server.store().find("users", "userid", id).get("userpass").getAsString());
	}
}
