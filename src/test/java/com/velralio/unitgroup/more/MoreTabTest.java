/*
 * Exercises the More tab of the main screen, building each sub-screen from the intent the tab
 * starts and checking results against the test server. The `more` helper opens the main screen on
 * tab index 3, and `open` taps a row, asserts which activity was started and builds it. The tests
 * add rows to the server's message table under the store's lock, write files into the cache
 * directories, and read feedback back from the store. Most checks wait for a toast or a view
 * state, because the screens load asynchronously.
 */
package com.velralio.unitgroup.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.velralio.unitgroup.R;
import com.velralio.unitgroup.ShopTestBase;
import com.velralio.unitgroup.activity.MainActivity;
import com.velralio.unitgroup.entity.Message;
import com.velralio.unitgroup.more.activity.FeedbackActivity;
import com.velralio.unitgroup.more.activity.MessageActivity;
import com.velralio.unitgroup.more.activity.MoreActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** The More tab (MainActivity tab 3): info pages, messages, feedback, hotline and cache. */
public class MoreTabTest extends ShopTestBase {

	private static MainActivity more() {
		return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("index", 3)).setup().get();
	}

	/**
	 * Asserting the component class before building catches a row that starts the wrong screen,
	 * which would otherwise fail later with a less clear error.
	 */
	private static <T extends Activity> T open(Activity from, int row, Class<T> type) {
		from.findViewById(row).performClick();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(type, next).setup().get();
	}

	@Test
	public void infoPagesLoadTheServersPages() throws Exception {
		MainActivity a = more();
		int[] rows = { R.id.more_about_rl, R.id.more_help_rl, R.id.more_service_rl };
		String[][] pages = { { "关于指尖", "about_us.aspx" }, { "帮助中心", "help.aspx" }, { "服务条款", "service.aspx" } };
		for (int i = 0; i < rows.length; i++) {
			MoreActivity m = open(a, rows[i], MoreActivity.class);
			String url = shadowOf((WebView) m.findViewById(R.id.more_info_wv)).getLastLoadedUrl();
			assertEquals(server.base() + "/" + pages[i][1], url);
			// The page is fetched directly from the server to confirm that the loaded URL serves
			// the page named in the row's heading.
			try (InputStream in = new URL(url).openStream()) {
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h3>" + pages[i][0] + "</h3>"));
			}
		}
	}

	@Test
	public void messagesLoadInPagesAndRefresh() {
		List<JsonObject> rows = server.store().table("messages");
		// Rows are added while holding the store's monitor, the same object the tests lock around
		// every other store change.
		synchronized (server.store()) {
			// Twelve messages give one full page of 10 plus a second page of 2.
			while (rows.size() < 12) {
				JsonObject m = new JsonObject();
				m.addProperty("title", "消息" + rows.size());
				m.addProperty("content", "内容");
				m.addProperty("time", "2024-06-01 08:00");
				rows.add(m);
			}
		}
		MessageActivity m = open(more(), R.id.more_message_rl, MessageActivity.class);
		ListView lv = (ListView) m.findViewById(R.id.more_message_lv);
		waitUntil("first page", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 10);
		// Selecting the last row of the first page triggers the next page, after which the adapter
		// should hold all 12.
		lv.setSelection(9);
		waitUntil("second page", () -> lv.getAdapter().getCount() == rows.size());
		assertEquals(rows.get(rows.size() - 1).get("title").getAsString(), ((Message) lv.getAdapter().getItem(rows.size() - 1)).getTitle());
		JsonObject news = new JsonObject();
		news.addProperty("title", "新消息");
		news.addProperty("content", "刷新后可见");
		news.addProperty("time", "2024-06-02 08:00");
		synchronized (server.store()) {
			// The new message goes in at index 0, so after the refresh it must come first and the
			// list must drop back to a single page of 10.
			rows.add(0, news);
		}
		pullToRefresh(m.findViewById(R.id.more_message_swipeRefreshLayout));
		waitUntil("refresh", () -> "新消息".equals(((Message) lv.getAdapter().getItem(0)).getTitle()));
		assertEquals(10, lv.getAdapter().getCount());
	}

	@Test
	public void feedbackIsSentAndKeptByTheServer() {
		int id = newUser();
		MainActivity a = more();
		login(a, id);
		FeedbackActivity f = open(a, R.id.more_opinion_rl, FeedbackActivity.class);
		((EditText) f.findViewById(R.id.more_opinion_tv)).setText("13912345678");
		((EditText) f.findViewById(R.id.more_opinion_content)).setText("希望增加夜间模式" + id);
		// The counter shows the content length over 100; with id 3 the text is 9 characters,
		// giving 9/100.
		assertEquals(("希望增加夜间模式" + id).length() + "/100", text(f, R.id.more_opinion_content_sum));
		f.findViewById(R.id.more_opinion_post_btn).performClick();
		waitUntil("feedback", f::isFinishing);
		assertEquals("反馈成功！", toast());
		// The feedback row is found by its unique text, and the asserts check that the logged-in
		// user's id, name and phone were attached to it.
		JsonObject kept = server.store().find("feedback", "msgcontent", "希望增加夜间模式" + id);
		assertEquals(id, kept.get("userid").getAsInt());
		assertEquals("user" + id, kept.get("username").getAsString());
		assertEquals("13912345678", kept.get("mobile").getAsString());
	}

	@Test
	public void feedbackStopsAtOneHundredCharacters() {
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		EditText content = (EditText) f.findViewById(R.id.more_opinion_content);
		String hundred = new String(new char[100]).replace('\0', '字');
		content.setText(hundred);
		content.setSelection(100);
		// The extra character goes through the input connection, as typed text would, so the limit
		// is tested on the typing path and not only on setText.
		content.onCreateInputConnection(new EditorInfo()).commitText("多", 1);
		assertEquals("您输入的字数已经超过了限制！", toast());
		assertEquals(hundred, content.getText().toString());
		assertEquals("100/100", text(f, R.id.more_opinion_content_sum));
	}

	@Test
	public void hotlineOpensTheDialer() {
		MainActivity a = more();
		a.findViewById(R.id.more_tel_rl).performClick();
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(R.id.more_pop_tel).performClick();
		Intent dial = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The popup's phone entry must start the dialer with this number and then close the popup.
		assertEquals("tel:10000000000", dial.getDataString());
		assertFalse(pop.isShowing());
	}

	@Test
	public void cacheSizeIsShownAndClearedAfterTheDialog() throws Exception {
		// External storage has to report mounted, or the external cache directory could be absent
		// and the 1 KB file could not be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context app = RuntimeEnvironment.getApplication();
		File inner = new File(app.getCacheDir(), "page.tmp");
		File outer = new File(app.getExternalCacheDir(), "pic.tmp");
		Files.write(inner.toPath(), new byte[2048]);
		Files.write(outer.toPath(), new byte[1024]);
		MainActivity a = more();
		// 2048 plus 1024 bytes is 3072 bytes, which the screen shows as 3.0KB.
		assertEquals("3.0KB", text(a, R.id.more_cache_tv));
		a.findViewById(R.id.more_cache_rl).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认要清空缓存吗?", shadowOf(d).getMessage().toString());
		// The confirmation of this dialog is wired to the negative button, so that is the button
		// clicked to clear the cache.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitUntil("cleared", () -> "0.0Byte".equals(text(a, R.id.more_cache_tv)));
		assertFalse(inner.exists() || outer.exists());
	}
}
