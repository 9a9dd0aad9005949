// Part of the stand-in for the app's shop server (see README.md, "Stand-ins"): hotels with rooms and photos, entertainment with types and vouchers, and their comments.
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.OptionalInt;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

public class PlaceActs {

	private final Store store;

	private PlaceActs(Store store) {
		this.store = store;
	}

	public static void register(Map<String, Act> acts, Store store) {
		PlaceActs a = new PlaceActs(store);
		acts.put("queryhotels", a::hotels);
		acts.put("queryhotelinfo", a::hotelInfo);
		acts.put("queryhotelhj", a::hotelPhotos);
		acts.put("queryhotelcomment", q -> a.list(a.comments(q, "hotelcomments", "hotelid"), q));
		acts.put("queryhotelcommentcount", q -> a.commentCount(q, "hotelcomments", "hotelid"));
		acts.put("queryentertainments", a::entertainments);
		acts.put("queryentertainmentinfo", a::entertainmentInfo);
		acts.put("queryentertainmenttypebypid", a::entertainmentTypes);
		acts.put("queryentertainmentcomment", q -> a.list(a.comments(q, "entertainmentcomments", "entertainmentid"), q));
		acts.put("queryentertainmentcommentcount", q -> a.commentCount(q, "entertainmentcomments", "entertainmentid"));
	}

	// helpers

	private static String s(JsonObject o, String field) {
		return ShopActs.s(o, field);
	}

	private JsonObject list(List<JsonObject> rows, Req q) {
		return Reply.ok(OrderActs.out(store, Reply.page(rows, q)));
	}

	/** 0 good (4-5 stars), 1 medium (2-3), 2 bad, as for the goods' comments. */
	private static int level(JsonObject comment) {
		double rank = comment.get("commentrank").getAsDouble();
		return rank >= 4 ? 0 : rank >= 2 ? 1 : 2;
	}

	/** The comments of the place named by idField, newest first, of the level asked by type. */
	private List<JsonObject> comments(Req q, String table, String idField) {
		int want = List.of("haoping", "zhongping", "chaping").indexOf(q.p("type") == null ? "" : q.p("type"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : store.where(table, idField, q.p(idField)))
			if (want < 0 || level(c) == want)
				rows.add(c);
		rows.sort(Comparator.comparing((JsonObject c) -> s(c, "commenttime")).reversed());
		return rows;
	}

	private Object commentCount(Req q, String table, String idField) {
		int[] n = new int[3];
		for (JsonObject c : store.where(table, idField, q.p(idField)))
			n[level(c)]++;
		JsonObject o = new JsonObject();
		o.addProperty("haoping", n[0]);
		o.addProperty("zhongping", n[1]);
		o.addProperty("chaping", n[2]);
		return Reply.ok(o);
	}

	/** A copy of a hotel or entertainment with rank, good-rating percent and comment count from its comments, and the distance from the caller. */
	private JsonObject place(JsonObject row, String table, String idField, Req q) {
		JsonObject r = row.deepCopy();
		List<JsonObject> comments = store.where(table, idField, s(row, idField));
		if (!comments.isEmpty())
			r.addProperty("rank", Math.round(comments.stream().mapToDouble(c -> c.get("commentrank").getAsDouble()).average().getAsDouble() * 10) / 10.0);
		r.addProperty("haoping", comments.isEmpty() ? 100 : comments.stream().filter(c -> level(c) == 0).count() * 100 / comments.size());
		r.addProperty("zongping", comments.size());
		double km = km(row, q);
		r.addProperty("distance", Double.isNaN(km) ? "" : km < 1 ? Math.round(km * 1000) + "m" : String.format("%.1fkm", km));
		return r;
	}

	/** Kilometres from the caller's longitude/latitude to the row's, NaN when either is unknown. */
	private static double km(JsonObject row, Req q) {
		double lng = q.d("longitude", Double.NaN), lat = q.d("latitude", Double.NaN);
		if (Double.isNaN(lng + lat) || !row.has("longitude"))
			return Double.NaN;
		double p1 = Math.toRadians(lat), p2 = Math.toRadians(row.get("latitude").getAsDouble());
		double dl = Math.toRadians(row.get("longitude").getAsDouble() - lng);
		return 6371 * Math.acos(Math.min(1, Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(dl)));
	}

	/** True when the row's district lies in areaCode (a district, a city like 350100, or empty for all). */
	private static boolean inArea(JsonObject row, String areaCode) {
		String prefix = areaCode == null ? "" : areaCode.trim().replaceAll("(00)+$", "");
		return s(row, "areacode").startsWith(prefix);
	}

	/** Sorts by order = FIELDasc / FIELDdesc (price, star), else nearest first when the caller's location is known. */
	private static List<JsonObject> sorted(List<JsonObject> rows, String order, Req q) {
		String o = order == null ? "" : order;
		String field = o.replaceAll("(asc|desc)$", "");
		Comparator<JsonObject> by;
		if (!field.equals(o) && rows.stream().allMatch(r -> r.has(field)))
			by = Comparator.comparingDouble(r -> r.get(field).getAsDouble());
		else if (!Double.isNaN(q.d("longitude", Double.NaN) + q.d("latitude", Double.NaN)))
			by = Comparator.comparingDouble(r -> km(r, q));
		else
			return rows;
		rows.sort(o.endsWith("desc") ? by.reversed() : by);
		return rows;
	}

	private static OptionalInt lowest(List<JsonObject> rows, Predicate<JsonObject> filter) {
		return rows.stream().filter(filter).mapToInt(r -> r.get("price").getAsInt()).min();
	}

	// hotels

	private Object hotels(Req q) {
		int bed = q.i("cx", 0), breakfast = q.i("zc", 0);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject h : store.table("hotels")) {
			OptionalInt price = lowest(store.where("rooms", "hotelid", s(h, "hotelid")), r -> (bed == 0 || r.get("bed").getAsInt() == bed)
					&& (breakfast == 0 || (r.get("breakfast").getAsInt() > 0) == (breakfast == 1)));
			if (!inArea(h, q.p("areaCode")) || !price.isPresent())
				continue;
			JsonObject r = place(h, "hotelcomments", "hotelid", q);
			r.addProperty("price", price.getAsInt());
			rows.add(r);
		}
		return list(sorted(rows, q.p("order"), q), q);
	}

	private Object hotelInfo(Req q) {
		JsonObject h = store.find("hotels", "hotelid", q.p("hotelid"));
		if (h == null)
			return Reply.fail("酒店不存在");
		JsonObject r = place(h, "hotelcomments", "hotelid", q);
		List<JsonObject> rooms = sorted(store.where("rooms", "hotelid", s(h, "hotelid")), "priceasc", q);
		r.add("roomitem", OrderActs.out(store, rooms));
		return Reply.ok(OrderActs.out(store, r));
	}

	/** Photos of a hotel; type "" all, else one category (1 环境, 2 娱乐, 3 房间). */
	private Object hotelPhotos(Req q) {
		String type = q.p("type") == null ? "" : q.p("type");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject p : store.where("hotelphotos", "hotelid", q.p("hotelid")))
			if (type.isEmpty() || s(p, "type").equals(type)) {
				JsonObject r = new JsonObject();
				r.add("image", p.get("image"));
				rows.add(r);
			}
		if (rows.isEmpty()) {
			JsonObject r = Reply.fail("没有数据");
			r.add("items", new JsonArray());
			return r;
		}
		return Reply.ok(OrderActs.out(store, rows));
	}

	// entertainment

	private boolean inType(JsonObject e, String typeid) {
		if (typeid == null || !typeid.trim().matches("\\d+"))
			return true;
		for (JsonObject t = store.find("entertainmenttypes", "typeid", s(e, "typeid")); t != null; t = store.find("entertainmenttypes", "typeid", s(t, "pid")))
			if (s(t, "typeid").equals(typeid.trim()))
				return true;
		return false;
	}

	private Object entertainments(Req q) {
		double min = q.d("min", -1), max = q.d("max", -1);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject e : store.table("entertainments")) {
			OptionalInt price = lowest(store.where("vouchers", "entertainmentid", s(e, "entertainmentid")), v -> true);
			if (!inArea(e, q.p("areaCode")) || !inType(e, q.p("typeid")) || !price.isPresent()
					|| min >= 0 && price.getAsInt() < min || max >= 0 && price.getAsInt() > max)
				continue;
			JsonObject r = place(e, "entertainmentcomments", "entertainmentid", q);
			r.addProperty("price", price.getAsInt());
			rows.add(r);
		}
		return list(sorted(rows, q.p("order"), q), q);
	}

	private Object entertainmentInfo(Req q) {
		JsonObject e = store.find("entertainments", "entertainmentid", q.p("entertainmentid"));
		if (e == null)
			return Reply.fail("娱乐项目不存在");
		JsonObject r = place(e, "entertainmentcomments", "entertainmentid", q);
		List<JsonObject> vouchers = sorted(store.where("vouchers", "entertainmentid", s(e, "entertainmentid")), "priceasc", q);
		r.add("voucher", OrderActs.out(store, vouchers));
		return Reply.ok(OrderActs.out(store, r));
	}

	private Object entertainmentTypes(Req q) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject t : store.where("entertainmenttypes", "pid", q.p("pid"))) {
			JsonObject r = new JsonObject();
			r.add("typeid", t.get("typeid"));
			r.add("typename", t.get("typename"));
			rows.add(r);
		}
		return Reply.ok(rows);
	}
}
