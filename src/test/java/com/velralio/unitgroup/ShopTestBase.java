package com.velralio.unitgroup;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.velralio.unitgroup.util.PreferenceUtils;
import com.velralio.unitgroup.util.UserUtil;
import com.velralio.unitgroup.util.VolleyUtil;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubserver.ShopServer;

/**
 * Runs the app's screens under Robolectric against one stub shop server per test JVM; the app
 * finds it through the shop.server property that util/Constants reads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
	protected static ShopServer server;

	@BeforeClass
	public static void startServer() {
		if (server == null) {
			server = ShopServer.start(0);
			System.setProperty("shop.server", server.base() + "/");
		}
	}

	/**
	 * Stops picture loads and drops network answers still on their way, and lets the rest arrive
	 * while this test's environment is up: one arriving after it is torn down would run on the
	 * next test's main looper.
	 */
	@After
	public void letAnswersArrive() throws InterruptedException {
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().stop();
		}
		VolleyUtil.getQueue(RuntimeEnvironment.getApplication()).cancelAll(request -> true);
		for (int i = 0; i < 15 || (workerBusy() && i < 500); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertNoWorkerLeftLooping();
	}

	/**
	 * A list page or a picture is still loading off the main thread; its result goes to the main
	 * looper when it is done.
	 */
	private static boolean workerBusy() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			if (Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith("com.shizhefei.mvc.MVCHelper")
					|| f.getClassName().startsWith("com.nostra13.universalimageloader.core.LoadAndDisplayImageTask"))) {
				return true;
			}
		}
		return false;
	}

	/** A worker thread the app starts to queue a request must end once its work is done. */
	private static void assertNoWorkerLeftLooping() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			boolean looping = Arrays.stream(t.getValue()).anyMatch(
					f -> f.getClassName().equals(Looper.class.getName()) && f.getMethodName().equals("loop"));
			if (looping && !(t.getKey() instanceof HandlerThread) && t.getKey() != Looper.getMainLooper().getThread()) {
				fail("a worker thread is still in Looper.loop: " + t.getKey().getName());
			}
		}
	}

	/** Lets the main looper run until the condition holds (network answers arrive on it). */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/**
	 * A fresh account on the server, a copy of the seeded user 1 (password 123456) with its own
	 * id, name and mobile, so that a test's changes to carts, orders or points touch no other test.
	 */
	protected static int newUser() {
		synchronized (server.store()) {
			JsonObject user = server.store().find("users", "userid", 1).deepCopy();
			int id = server.store().nextId("users", "userid");
			user.addProperty("userid", id);
			user.addProperty("username", "user" + id);
			user.addProperty("mobile", String.valueOf(13900000000L + id));
			user.addProperty("lastsign", "");
			server.store().table("users").add(user);
			return id;
		}
	}

	/** Logs the seeded test user in the way LoginActivity does: UserUtil loads and stores it. */
	protected static void login(Activity activity, int userid) {
		new UserUtil(activity).getUserInfo(userid, 1);
		waitUntil("user info", () -> PreferenceUtils.getPrefInt(activity, "userId", 0) == userid);
	}

	/** Starts the refresh that pulling the list down starts. */
	protected static void pullToRefresh(View swipeRefreshLayout) {
		ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipeRefreshLayout, "mListener").onRefresh();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}
}
