// Part of the stand-in for the app's shop server (see README.md, "Stand-ins").
package stubserver;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Store {

	public String base = "";
	final Map<String, byte[]> pictures = new HashMap<String, byte[]>();
	private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();

	public Store() {
		load("stubserver/shop-data.json");
		load("stubserver/places-data.json");
	}

	private void load(String resource) {
		InputStream in = Store.class.getClassLoader().getResourceAsStream(resource);
		if (in == null)
			return;
		JsonObject root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
		for (Map.Entry<String, JsonElement> e : root.entrySet())
			if (e.getValue().isJsonArray())
				for (JsonElement row : e.getValue().getAsJsonArray())
					table(e.getKey()).add(row.getAsJsonObject());
	}

	public synchronized List<JsonObject> table(String name) {
		List<JsonObject> t = tables.get(name);
		if (t == null)
			tables.put(name, t = new ArrayList<JsonObject>());
		return t;
	}

	public int nextId(String table, String idField) {
		int max = 0;
		for (JsonObject row : table(table))
			if (row.has(idField))
				max = Math.max(max, row.get(idField).getAsInt());
		return max + 1;
	}

	public JsonObject find(String table, String field, Object value) {
		List<JsonObject> rows = where(table, field, value);
		return rows.isEmpty() ? null : rows.get(0);
	}

	public List<JsonObject> where(String table, String field, Object value) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject row : table(table))
			if (value != null && row.has(field) && !row.get(field).isJsonNull() && str(row.get(field)).equals(String.valueOf(value)))
				rows.add(row);
		return rows;
	}

	private static String str(JsonElement e) {
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	public synchronized String savePicture(byte[] data, String fileName) {
		String path = "/upload/" + (pictures.size() + 1) + ".jpg";
		pictures.put(path, data);
		return path;
	}
}
