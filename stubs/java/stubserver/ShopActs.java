// Part of the stand-in for the app's shop server (see README.md, "Stand-ins"): accounts, goods, points goods, carts, favourites, addresses, areas, messages.
package stubserver;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class ShopActs {

	private final Store store;
	private final Random random = new Random();
	private final Map<String, String> codes = new HashMap<String, String>();

	private ShopActs(Store store) {
		this.store = store;
	}

	public static void register(Map<String, Act> acts, Store store) {
		ShopActs a = new ShopActs(store);
		acts.put("sendcode", q -> a.code(q, false));
		acts.put("findpass", q -> a.code(q, true));
		acts.put("register", a::register);
		acts.put("login", a::login);
		acts.put("findpasstochange", a::findPassToChange);
		acts.put("queryuser", a::queryUser);
		acts.put("editname", q -> a.editUser(q, "nickname", q.p("nickname")));
		acts.put("editmobile", q -> a.editUser(q, "mobile", q.p("mobile")));
		acts.put("editemail", q -> a.editUser(q, "email", q.p("email")));
		acts.put("editbirthday", q -> a.editUser(q, "birthday", q.p("birthday")));
		acts.put("editgender", q -> a.editUser(q, "gender", new String[] { "保密", "男", "女" }[Math.floorMod(q.i("gender", 0), 3)]));
		acts.put("editpass", a::editPass);
		acts.put("editphoto", a::editPhoto);
		acts.put("sign", a::sign);

		acts.put("querygoods", a::queryGoods);
		acts.put("querygoodinfo", q -> a.goodInfo(q, "goods", "goodcomments"));
		acts.put("queryintegralgoodinfo", q -> a.goodInfo(q, "integralgoods", "integralgoodcomments"));
		acts.put("querygoodcomment", q -> a.comments(q, "goodcomments"));
		acts.put("queryintegralgoodcomment", q -> a.comments(q, "integralgoodcomments"));
		acts.put("querygoodcommentcount", q -> Reply.ok(a.commentCount("goodcomments", q.p("goodid"))));
		acts.put("queryintegralgoodcommentcount", q -> Reply.ok(a.commentCount("integralgoodcomments", q.p("goodid"))));
		acts.put("querygoodtypebypid", q -> a.list(a.types(q.p("pid")), null));
		acts.put("querygoodtype", a::goodTypes);
		acts.put("querygoodsadvert", a::goodsAdvert);
		acts.put("queryad", q -> a.list(a.pics(store.table("adverts"), "advertpic"), null));
		acts.put("rmss", q -> a.list(store.table("hotsearch"), null));
		acts.put("xsqg", q -> a.list(a.goods(g -> "是".equals(s(g, "islimitbuy")), null), q));
		acts.put("rxsp", q -> a.list(a.goods(g -> true, Comparator.comparingInt(g -> -g.get("salecount").getAsInt())), q));
		acts.put("querycnxh", q -> a.list(a.goods(g -> store.where("cart", "userid", q.p("userid")).stream().noneMatch(c -> same(c, g, "goodid")), Comparator.comparingInt(g -> -g.get("salecount").getAsInt())), q));
		acts.put("queryintegralgoods", a::integralGoods);

		acts.put("addcart", q -> a.addCart(q, "cart", "goods"));
		acts.put("addintegralcart", q -> a.addCart(q, "integralcart", "integralgoods"));
		acts.put("querycart", q -> a.list(a.cart(q, "cart", "goods"), null));
		acts.put("queryintegralcart", q -> a.list(a.cart(q, "integralcart", "integralgoods"), null));
		acts.put("updatecart", q -> a.updateCart(q, "cart"));
		acts.put("updateintegralcart", q -> a.updateCart(q, "integralcart"));
		acts.put("deletecart", q -> a.deleteCart(q, "cart", q.p("cartids")));
		acts.put("deleteintegralcart", q -> a.deleteCart(q, "integralcart", q.p("cartid")));
		acts.put("queryyunfei", q -> Reply.msg(true, s(store.find("settings", "name", "yunfei"), "value")));
		acts.put("addfavorites", a::cartToFavorites);
		acts.put("addgoodfavorite", q -> a.favorite(q, q.p("goodid")));
		acts.put("canclefavorite", a::cancelFavorite);
		acts.put("queryfavorites", a::favorites);

		acts.put("queryaddresslist", q -> a.list(store.where("addresses", "userid", q.p("userid")), null));
		acts.put("addaddress", q -> a.saveAddress(q, null));
		acts.put("editaddress", q -> a.saveAddress(q, store.find("addresses", "addressid", q.p("addressid"))));
		acts.put("deleteaddress", q -> store.table("addresses").removeIf(r -> s(r, "addressid").equals(q.p("addressid"))) ? Reply.msg(true, "删除成功") : Reply.fail("地址不存在"));
		acts.put("queryarea", q -> a.list(store.where("areas", "pid", q.p("pid")), null));
		acts.put("queryts", q -> a.list(store.table("messages"), q));
		acts.put("feedback", a::feedback);
	}

	// helpers

	static String s(JsonObject o, String field) {
		return o == null || !o.has(field) || o.get(field).isJsonNull() ? "" : o.get(field).getAsString();
	}

	static boolean same(JsonObject a, JsonObject b, String field) {
		return s(a, field).equals(s(b, field));
	}

	private String pic(String path) {
		return path.startsWith("/") ? store.base + path : path;
	}

	private List<JsonObject> pics(List<JsonObject> rows, String field) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject r : rows) {
			JsonObject c = r.deepCopy();
			c.addProperty(field, pic(s(r, field)));
			out.add(c);
		}
		return out;
	}

	/** A list reply; with paging (q != null) an empty page, and without it an empty list, answers success false. */
	private JsonObject list(List<JsonObject> rows, Req q) {
		List<JsonObject> page = q == null ? rows : Reply.page(rows, q);
		if (!page.isEmpty())
			return Reply.ok(page);
		JsonObject r = Reply.fail(q == null ? "暂无数据" : "没有更多数据");
		r.add("items", new JsonArray());
		return r;
	}

	private static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
		return String.format("%032x", new BigInteger(1, d));
	}

	private JsonObject user(Req q) {
		return store.find("users", "userid", q.p("userid"));
	}

	private static List<String> ids(String csv) {
		List<String> out = new ArrayList<String>();
		if (csv != null)
			for (String id : csv.split(","))
				if (!id.trim().isEmpty())
					out.add(id.trim());
		return out;
	}

	// accounts

	private Object code(Req q, boolean existing) {
		String mobile = q.p("mobile");
		if (mobile == null || !mobile.matches("1\\d{10}"))
			return Reply.fail("手机号码输入有误！");
		boolean known = store.find("users", "mobile", mobile) != null;
		if (known != existing)
			return Reply.fail(existing ? "该手机号尚未注册！" : "该手机号已注册！");
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(mobile, code);
		System.out.println("[sms] " + mobile + " " + code);
		return Reply.msg(true, "验证码已发送");
	}

	private Object register(Req q) throws Exception {
		String name = q.p("username"), pass = q.p("userpass"), mobile = q.p("mobile");
		if (name == null || name.isEmpty() || pass == null || pass.isEmpty() || mobile == null || mobile.isEmpty())
			return Reply.fail("注册信息不完整");
		if (q.p("code") == null || !q.p("code").equals(codes.get(mobile)))
			return Reply.fail("验证码输入错误！");
		if (store.find("users", "username", name) != null)
			return Reply.fail("用户名已存在");
		if (store.find("users", "mobile", mobile) != null)
			return Reply.fail("该手机号已注册！");
		JsonObject u = new JsonObject();
		int id = store.nextId("users", "userid");
		u.addProperty("userid", id);
		u.addProperty("username", name);
		u.addProperty("userpass", md5(pass));
		u.addProperty("nickname", q.p("nickname") == null ? name : q.p("nickname"));
		u.addProperty("gender", "保密");
		u.addProperty("birthday", "");
		u.addProperty("email", "");
		u.addProperty("mobile", mobile);
		u.addProperty("userphoto", "/img/user" + id + ".jpg");
		for (String f : new String[] { "balance", "userpoint", "signcount", "grab" })
			u.addProperty(f, 0);
		u.addProperty("grabbili", "0%");
		u.addProperty("lastsign", "");
		store.table("users").add(u);
		codes.remove(mobile);
		return Reply.msg(true, "注册成功");
	}

	private Object login(Req q) throws Exception {
		JsonObject u = store.find("users", "username", q.p("username"));
		if (u == null)
			u = store.find("users", "mobile", q.p("username"));
		if (u == null || q.p("userpass") == null || !s(u, "userpass").equals(md5(q.p("userpass"))))
			return Reply.fail("用户名或密码错误！");
		JsonObject items = new JsonObject();
		items.add("userid", u.get("userid"));
		items.add("username", u.get("username"));
		return Reply.ok(items);
	}

	private Object findPassToChange(Req q) throws Exception {
		JsonObject u = store.find("users", "mobile", q.p("mobile"));
		if (u == null)
			return Reply.fail("该手机号尚未注册！");
		if (q.p("code") == null || !q.p("code").equals(codes.get(q.p("mobile"))))
			return Reply.fail("验证码输入错误！");
		if (q.p("newpass") == null || q.p("newpass").isEmpty())
			return Reply.fail("新密码不能为空");
		u.addProperty("userpass", md5(q.p("newpass")));
		codes.remove(q.p("mobile"));
		return Reply.msg(true, "修改成功");
	}

	private Object queryUser(Req q) {
		JsonObject u = user(q);
		if (u == null)
			return Reply.fail("用户不存在");
		JsonObject c = u.deepCopy();
		c.remove("lastsign");
		c.addProperty("balance", (int) u.get("balance").getAsDouble());
		c.addProperty("userphoto", pic(s(u, "userphoto")));
		return Reply.ok(c);
	}

	private Object editUser(Req q, String field, String value) {
		JsonObject u = user(q);
		if (u == null)
			return Reply.fail("用户不存在");
		if (value == null || value.isEmpty() && !field.equals("email"))
			return Reply.fail("内容不能为空");
		if (field.equals("mobile") && !value.equals(s(u, "mobile")) && store.find("users", "mobile", value) != null)
			return Reply.fail("该手机号已被使用");
		u.addProperty(field, value);
		return Reply.msg(true, "修改成功");
	}

	private Object editPass(Req q) throws Exception {
		JsonObject u = user(q);
		if (u == null)
			return Reply.fail("用户不存在");
		if (q.p("oldpass") == null || !md5(q.p("oldpass")).equals(s(u, "userpass")))
			return Reply.fail("旧密码输入不正确！");
		if (q.p("newpass") == null || q.p("newpass").isEmpty())
			return Reply.fail("新密码不能为空");
		u.addProperty("userpass", md5(q.p("newpass")));
		return Reply.msg(true, "密码修改成功");
	}

	private Object editPhoto(Req q) {
		JsonObject u = user(q);
		if (u == null)
			return Reply.fail("用户不存在");
		byte[] photo = q.files.get("photo");
		if (photo == null || photo.length == 0)
			return Reply.fail("请选择照片");
		u.addProperty("userphoto", store.savePicture(photo, q.fileNames.get(0)));
		JsonObject items = new JsonObject();
		items.addProperty("userphoto", pic(s(u, "userphoto")));
		JsonObject r = Reply.ok(items);
		r.addProperty("msg", "图片上传成功");
		return r;
	}

	private Object sign(Req q) {
		JsonObject u = user(q);
		if (u == null)
			return Reply.fail("用户不存在");
		String today = now("yyyy-MM-dd");
		if (today.equals(s(u, "lastsign")))
			return Reply.fail("今天已经签到过了，明天再来吧！");
		int points = store.find("settings", "name", "signpoint").get("value").getAsInt();
		u.addProperty("lastsign", today);
		u.addProperty("signcount", u.get("signcount").getAsInt() + 1);
		u.addProperty("userpoint", u.get("userpoint").getAsInt() + points);
		return Reply.msg(true, "签到成功，积分+" + points);
	}

	// goods

	private JsonObject type(String typeid) {
		return store.find("goodtypes", "typeid", typeid);
	}

	/** The good's type and its parents, from the good's own type up to the first level. */
	private List<JsonObject> typePath(String typeid) {
		List<JsonObject> path = new ArrayList<JsonObject>();
		for (JsonObject t = type(typeid); t != null && path.size() < 5; t = type(s(t, "pid")))
			path.add(t);
		return path;
	}

	private List<JsonObject> types(String pid) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonObject t : store.where("goodtypes", "pid", pid)) {
			JsonObject c = new JsonObject();
			c.add("typeid", t.get("typeid"));
			c.add("typename", t.get("typename"));
			out.add(c);
		}
		return out;
	}

	private Object goodTypes(Req q) {
		List<JsonObject> out = types("0");
		for (JsonObject t : out) {
			JsonArray children = new JsonArray();
			for (JsonObject c : types(s(t, "typeid")))
				children.add(c);
			t.add("childitem", children);
		}
		return list(out, null);
	}

	private Object goodsAdvert(Req q) {
		List<JsonObject> path = typePath(q.p("typeid"));
		String top = path.isEmpty() ? q.p("typeid") : s(path.get(path.size() - 1), "typeid");
		return list(pics(store.where("goodadverts", "typeid", top), "advertpic"), null);
	}

	/** haoping, zhongping, chaping of a good (or points good). */
	private int[] counts(String table, String goodid) {
		int[] n = new int[3];
		for (JsonObject c : store.where(table, "goodid", goodid))
			n[level(c)]++;
		return n;
	}

	private static int level(JsonObject comment) {
		double rank = comment.get("commentrank").getAsDouble();
		return rank >= 4 ? 0 : rank >= 2 ? 1 : 2;
	}

	private JsonObject commentCount(String table, String goodid) {
		int[] n = counts(table, goodid);
		JsonObject o = new JsonObject();
		o.addProperty("haoping", n[0]);
		o.addProperty("zhongping", n[1]);
		o.addProperty("chaping", n[2]);
		return o;
	}

	/** A good as the lists show it: absolute picture, good-rating percent and comment count. */
	private JsonObject goodRow(JsonObject g, String commentTable) {
		JsonObject c = g.deepCopy();
		c.remove("params");
		c.remove("goodpics");
		c.addProperty("goodpic", pic(s(g, "goodpic")));
		int[] n = counts(commentTable, s(g, "goodid"));
		int all = n[0] + n[1] + n[2];
		c.addProperty("haoping", all == 0 ? 100 : n[0] * 100 / all);
		c.addProperty("zongping", all);
		return c;
	}

	private List<JsonObject> goods(Predicate<JsonObject> filter, Comparator<JsonObject> order) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject g : store.table("goods"))
			if (filter.test(g))
				rows.add(goodRow(g, "goodcomments"));
		if (order != null)
			rows.sort(order);
		return rows;
	}

	private Object queryGoods(Req q) {
		String typeid = q.p("typeid") == null ? "" : q.p("typeid").trim();
		String key = q.p("key") == null ? "" : q.p("key").trim();
		double min = q.d("price", -1), max = q.d("priceto", -1);
		Comparator<JsonObject> price = Comparator.comparingDouble(g -> g.get("goodprice").getAsDouble());
		String order = q.p("order") == null ? "" : q.p("order");
		Comparator<JsonObject> sort = order.equals("sale") ? Comparator.comparingInt(g -> -g.get("salecount").getAsInt())
				: order.equals("priceasc") ? price : order.equals("pricedesc") ? price.reversed() : null;
		return list(goods(g -> {
			List<JsonObject> path = typePath(s(g, "typeid"));
			double p = g.get("goodprice").getAsDouble();
			boolean inType = !typeid.matches("\\d+") || path.stream().anyMatch(t -> s(t, "typeid").equals(typeid));
			boolean hasKey = key.isEmpty() || s(g, "goodname").contains(key) || s(g, "subtitle").contains(key)
					|| path.stream().anyMatch(t -> s(t, "typename").contains(key));
			return inType && hasKey && (min < 0 || p >= min) && (max < 0 || p <= max);
		}, sort), q);
	}

	private Object goodInfo(Req q, String table, String commentTable) {
		JsonObject g = store.find(table, "goodid", q.p("goodid"));
		if (g == null)
			return Reply.fail("商品不存在");
		JsonObject d = goodRow(g, commentTable);
		JsonArray pics = new JsonArray();
		for (JsonElement p : g.has("goodpics") ? g.getAsJsonArray("goodpics") : new JsonArray()) {
			JsonObject url = new JsonObject();
			url.addProperty("url", pic(p.getAsString()));
			pics.add(url);
		}
		d.add("goodpic", pics);
		boolean goods = table.equals("goods");
		List<JsonObject> fans = goods ? store.where("favorites", "goodid", s(g, "goodid")) : new ArrayList<JsonObject>();
		d.addProperty("favoritecount", fans.size());
		d.addProperty("isfavorite", fans.stream().anyMatch(f -> s(f, "userid").equals(q.p("userid"))) ? "是" : "否");
		if (!d.has("islimitbuy"))
			d.addProperty("islimitbuy", "否");
		Calendar c = Calendar.getInstance();
		int left = 86400 - (c.get(Calendar.HOUR_OF_DAY) * 3600 + c.get(Calendar.MINUTE) * 60 + c.get(Calendar.SECOND));
		d.addProperty("effecttime", "0:" + left / 3600 + ":" + left / 60 % 60 + ":" + left % 60);
		return Reply.ok(d);
	}

	private Object comments(Req q, String table) {
		String type = q.p("type") == null ? "" : q.p("type");
		int want = type.equals("haoping") ? 0 : type.equals("zhongping") ? 1 : type.equals("chaping") ? 2 : -1;
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : store.where(table, "goodid", q.p("goodid"))) {
			if (want >= 0 && level(c) != want)
				continue;
			JsonObject r = c.deepCopy();
			JsonObject u = store.find("users", "userid", s(c, "userid"));
			if (u != null && !r.has("username"))
				r.addProperty("username", s(u, "nickname"));
			if (u != null && !r.has("userphoto"))
				r.addProperty("userphoto", s(u, "userphoto"));
			r.addProperty("userphoto", pic(s(r, "userphoto")));
			JsonArray urls = new JsonArray();
			JsonElement p = c.get("commentpic");
			if (p != null && p.isJsonArray())
				for (JsonElement e : p.getAsJsonArray())
					urls.add(e.isJsonObject() ? e.getAsJsonObject().get("url").getAsString() : e.getAsString());
			else if (p != null && p.isJsonPrimitive())
				for (String url : ids(p.getAsString()))
					urls.add(url);
			JsonArray photos = new JsonArray();
			for (JsonElement e : urls) {
				JsonObject url = new JsonObject();
				url.addProperty("url", pic(e.getAsString()));
				photos.add(url);
			}
			r.add("commentpic", photos);
			rows.add(r);
		}
		rows.sort(Comparator.comparing((JsonObject c) -> s(c, "commenttime")).reversed());
		return list(rows, q);
	}

	private Object integralGoods(Req q) {
		double min = q.d("min", -1), max = q.d("max", -1);
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject g : store.table("integralgoods")) {
			int p = g.get("goodintegral").getAsInt();
			if ((min < 0 || p >= min) && (max < 0 || p <= max))
				rows.add(goodRow(g, "integralgoodcomments"));
		}
		Comparator<JsonObject> points = Comparator.comparingInt(g -> g.get("goodintegral").getAsInt());
		rows.sort("asc".equals(q.p("order")) ? points : points.reversed());
		return list(rows, q);
	}

	// carts and favourites

	private Object addCart(Req q, String cartTable, String goodsTable) {
		if (user(q) == null)
			return Reply.fail("请先登录！");
		JsonObject g = store.find(goodsTable, "goodid", q.p("goodid"));
		if (g == null)
			return Reply.fail("商品不存在");
		int n = Math.max(1, q.i("goodnumber", 1));
		JsonObject row = null;
		for (JsonObject c : store.where(cartTable, "userid", q.p("userid")))
			if (same(c, g, "goodid"))
				row = c;
		int total = n + (row == null ? 0 : row.get("goodnumber").getAsInt());
		if (total > g.get("stock").getAsInt())
			return Reply.fail("库存不足！");
		if (row == null) {
			row = new JsonObject();
			row.addProperty("cartid", store.nextId(cartTable, "cartid"));
			row.addProperty("userid", q.i("userid", 0));
			for (String f : new String[] { "goodid", "goodname", "goodpic", "goodprice", "originalprice", "goodintegral" })
				if (g.has(f))
					row.add(f, g.get(f));
			store.table(cartTable).add(row);
		}
		row.addProperty("goodnumber", total);
		return Reply.msg(true, "加入购物车成功！");
	}

	private List<JsonObject> cart(Req q, String cartTable, String goodsTable) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : store.where(cartTable, "userid", q.p("userid"))) {
			JsonObject g = store.find(goodsTable, "goodid", s(c, "goodid"));
			JsonObject r = (g == null ? c : g).deepCopy();
			r.remove("params");
			r.remove("goodpics");
			r.add("cartid", c.get("cartid"));
			r.add("goodnumber", c.get("goodnumber"));
			r.addProperty("goodpic", pic(s(c, "goodpic")));
			rows.add(r);
		}
		return rows;
	}

	private Object updateCart(Req q, String cartTable) {
		JsonObject c = store.find(cartTable, "cartid", q.p("cartid"));
		int n = q.i("goodnumber", 0);
		if (c == null || q.p("userid") != null && !s(c, "userid").equals(q.p("userid")))
			return Reply.fail("购物车中没有该商品");
		if (n < 1)
			return Reply.fail("数量不能小于1");
		c.addProperty("goodnumber", n);
		return Reply.msg(true, "修改成功");
	}

	private Object deleteCart(Req q, String cartTable, String cartids) {
		List<String> ids = ids(cartids);
		boolean removed = store.table(cartTable).removeIf(c -> ids.contains(s(c, "cartid"))
				&& (q.p("userid") == null || s(c, "userid").equals(q.p("userid"))));
		return removed ? Reply.msg(true, "移除成功") : Reply.fail("您还未选择商品！");
	}

	private Object favorite(Req q, String goodid) {
		if (user(q) == null)
			return Reply.fail("请先登录！");
		if (store.find("goods", "goodid", goodid) == null)
			return Reply.fail("商品不存在");
		for (JsonObject f : store.where("favorites", "userid", q.p("userid")))
			if (s(f, "goodid").equals(goodid))
				return Reply.msg(true, "已收藏");
		JsonObject f = new JsonObject();
		f.addProperty("favoriteid", store.nextId("favorites", "favoriteid"));
		f.addProperty("userid", q.i("userid", 0));
		f.addProperty("goodid", Integer.parseInt(goodid));
		f.addProperty("favoritetime", now("yyyy-MM-dd HH:mm"));
		store.table("favorites").add(f);
		return Reply.msg(true, "收藏成功！");
	}

	private Object cartToFavorites(Req q) {
		List<String> ids = ids(q.p("cartids"));
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject c : store.where("cart", "userid", q.p("userid")))
			if (ids.contains(s(c, "cartid")))
				rows.add(c);
		if (rows.isEmpty())
			return Reply.fail("您还未选择商品！");
		for (JsonObject c : rows) {
			favorite(q, s(c, "goodid"));
			store.table("cart").remove(c);
		}
		return Reply.msg(true, "收藏成功！");
	}

	private Object cancelFavorite(Req q) {
		boolean removed = store.table("favorites").removeIf(f -> s(f, "userid").equals(q.p("userid")) && s(f, "goodid").equals(q.p("goodid")));
		return removed ? Reply.msg(true, "取消成功") : Reply.fail("未收藏该商品");
	}

	private Object favorites(Req q) {
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject f : store.where("favorites", "userid", q.p("userid"))) {
			JsonObject g = store.find("goods", "goodid", s(f, "goodid"));
			if (g == null)
				continue;
			JsonObject r = goodRow(g, "goodcomments");
			r.addProperty("favoriteid", s(f, "favoriteid"));
			r.addProperty("favoritetime", s(f, "favoritetime"));
			rows.add(r);
		}
		rows.sort(Comparator.comparing((JsonObject r) -> s(r, "favoritetime")).reversed());
		return list(rows, q);
	}

	// addresses, feedback

	private Object saveAddress(Req q, JsonObject a) {
		if (a == null && q.p("addressid") != null)
			return Reply.fail("地址不存在");
		String userid = a == null ? q.p("userid") : s(a, "userid");
		if (store.find("users", "userid", userid) == null)
			return Reply.fail("请先登录！");
		for (String f : new String[] { "username", "mobile", "address", "povince", "city", "area" })
			if (q.p(f) == null || q.p(f).isEmpty())
				return Reply.fail("地址信息不完整");
		List<JsonObject> mine = store.where("addresses", "userid", userid);
		if (a == null) {
			a = new JsonObject();
			a.addProperty("addressid", store.nextId("addresses", "addressid"));
			a.addProperty("userid", Integer.parseInt(userid));
			store.table("addresses").add(a);
		}
		for (String f : new String[] { "username", "mobile", "povince", "city", "area", "povinceName", "cityName", "areaName", "address" })
			a.addProperty(f, q.p(f) == null ? "" : q.p(f));
		int isdefault = mine.isEmpty() ? 1 : q.i("isdefault", 0);
		if (isdefault == 1)
			for (JsonObject other : mine)
				other.addProperty("isdefault", 0);
		a.addProperty("isdefault", isdefault);
		return Reply.msg(true, "保存成功");
	}

	private Object feedback(Req q) {
		String content = q.p("msgcontent");
		if (content == null || content.trim().isEmpty())
			return Reply.fail("反馈内容不能为空");
		JsonObject f = new JsonObject();
		f.addProperty("feedbackid", store.nextId("feedback", "feedbackid"));
		f.addProperty("userid", q.i("userid", 0));
		f.addProperty("username", q.p("username") == null ? "" : q.p("username"));
		f.addProperty("mobile", q.p("mobile") == null ? "" : q.p("mobile"));
		f.addProperty("msgcontent", content);
		f.addProperty("time", now("yyyy-MM-dd HH:mm:ss"));
		store.table("feedback").add(f);
		return Reply.msg(true, "反馈成功！");
	}
}
