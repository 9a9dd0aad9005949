// Part of the stand-in for the app's shop server (see README.md, "Stand-ins").
package stubserver;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Reply {

	private static final Gson GSON = new Gson();

	public static JsonObject ok(Object items) {
		JsonObject o = msg(true, "");
		o.add("items", items instanceof JsonElement ? (JsonElement) items : GSON.toJsonTree(items));
		return o;
	}

	public static JsonObject msg(boolean success, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success);
		o.addProperty("msg", msg);
		return o;
	}

	public static JsonObject fail(String msg) {
		return msg(false, msg);
	}

	public static List<JsonObject> page(List<JsonObject> rows, Req q) {
		int start = Math.max(1, q.i("startRow", 1));
		int end = Math.min(rows.size(), q.i("endRow", rows.size()));
		return start > end ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(rows.subList(start - 1, end));
	}
}
