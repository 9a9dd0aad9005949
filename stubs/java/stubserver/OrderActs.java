// Part of the stand-in for the app's shop server (see README.md, "Stand-ins"): orders of goods, points goods, hotels and entertainment, their comments, picture uploads and balance records.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

public class OrderActs {

	private static final List<String> PICS = Arrays.asList("goodpic", "hotelpic", "roompic", "pic", "entertainmentpic", "userphoto", "image", "url");
	private static final String[] GOOD_FIELDS = { "goodid", "goodname", "goodpic", "goodprice", "goodintegral" };

	private final Store store;
	private int seq;

	private OrderActs(Store store) {
		this.store = store;
	}

	public static void register(Map<String, Act> acts, Store store) {
		OrderActs a = new OrderActs(store);
		acts.put("addorder", a::addOrder);
		acts.put("addintegralorder", a::addIntegralOrder);
		acts.put("addhotelorder", a::addHotelOrder);
		acts.put("addentertainmentorder", a::addEntertainmentOrder);
		acts.put("queryuserorder", q -> a.userOrders(q, "orders"));
		acts.put("queryuserintegralorder", q -> a.userOrders(q, "integralorders"));
		acts.put("queryuserhotelorder", q -> a.userOrders(q, "hotelorders"));
		acts.put("queryuserentertainmentorder", q -> a.userOrders(q, "entertainmentorders"));
		acts.put("queryordercount", a::orderCount);
		acts.put("queryorderinfo", q -> a.orderInfo(q, "orders", "integralorders"));
		acts.put("queryhotelorderinfo", q -> a.orderInfo(q, "hotelorders"));
		acts.put("queryentertainmentorderinfo", q -> a.orderInfo(q, "entertainmentorders"));
		acts.put("confirmorder", q -> a.move(q, "待收货", "待评价", "确认收货成功"));
		acts.put("cancleuserorder", q -> a.move(q, "待付款", "交易关闭", "取消成功"));
		acts.put("payorder", a::payOrder);
		acts.put("commentorder", q -> a.comment(q, "orders", "goodcomments", "goodid"));
		acts.put("commentintegralorder", q -> a.comment(q, "integralorders", "integralgoodcomments", "goodid"));
		acts.put("commenthotelorder", q -> a.comment(q, "hotelorders", "hotelcomments", "hotelid"));
		acts.put("commententertainmentorder", q -> a.comment(q, "entertainmentorders", "entertainmentcomments", "entertainmentid"));
		acts.put("uploadimg", a::uploadImg);
		acts.put("queryaccount", q -> Reply.ok(out(store, Reply.page(newest(store.where("accounts", "userid", q.p("userid")), "time"), q))));
	}

	// helpers shared with PlaceActs

	/** A copy for the reply: picture paths under the PICS keys become URLs on this server. */
	static JsonElement out(Store store, Object rows) {
		JsonElement e = rows instanceof JsonElement ? ((JsonElement) rows).deepCopy() : new Gson().toJsonTree(rows);
		absolute(store, e);
		return e;
	}

	private static void absolute(Store store, JsonElement e) {
		if (e.isJsonArray())
			for (JsonElement c : e.getAsJsonArray())
				absolute(store, c);
		else if (e.isJsonObject())
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet())
				if (PICS.contains(f.getKey()) && f.getValue().isJsonPrimitive() && f.getValue().getAsString().startsWith("/"))
					f.setValue(new JsonPrimitive(store.base + f.getValue().getAsString()));
				else
					absolute(store, f.getValue());
	}

	/** Newest first by the time field; rows of the same time, the last added first. */
	static List<JsonObject> newest(List<JsonObject> rows, String timeField) {
		Collections.reverse(rows);
		rows.sort(Comparator.comparing((JsonObject r) -> s(r, timeField)).reversed());
		return rows;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/** A money amount as a JSON number, whole amounts without a fraction. */
	private static JsonPrimitive num(double v) {
		return v == Math.rint(v) ? new JsonPrimitive((long) v) : new JsonPrimitive(Math.round(v * 100) / 100.0);
	}

	private static String s(JsonObject o, String field) {
		return ShopActs.s(o, field);
	}

	/** A request parameter, "" when absent. */
	private static String p(Req q, String name) {
		return q.p(name) == null ? "" : q.p(name);
	}

	private static double d(JsonObject o, String field) {
		return o.has(field) ? o.get(field).getAsDouble() : 0;
	}

	private JsonObject find(String orderno, String... tables) {
		for (String t : tables) {
			JsonObject o = store.find(t, "orderno", orderno);
			if (o != null)
				return o;
		}
		return null;
	}

	/** A new order row with number, time, status and the buyer fields of the request. */
	private JsonObject order(String table, JsonObject user, Req q, String status) {
		String orderno;
		do
			orderno = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%03d", ++seq % 1000);
		while (find(orderno, "orders", "integralorders", "hotelorders", "entertainmentorders") != null);
		JsonObject o = new JsonObject();
		o.addProperty("orderid", store.nextId(table, "orderid"));
		o.addProperty("orderno", orderno);
		o.add("userid", user.get("userid"));
		o.addProperty("ordertime", now());
		o.addProperty("paytime", status.equals("待付款") ? "" : now());
		o.addProperty("orderstatus", status);
		o.addProperty("username", p(q, "username").isEmpty() ? s(user, "nickname") : p(q, "username"));
		o.addProperty("usertel", p(q, "mobile").isEmpty() ? s(user, "mobile") : p(q, "mobile"));
		o.addProperty("paytype", p(q, "paytype"));
		store.table(table).add(o);
		return o;
	}

	/** Cart rows as order items, with the good's current name, picture and price. */
	private JsonArray items(List<JsonObject> cart, String goodsTable) {
		JsonArray items = new JsonArray();
		for (JsonObject c : cart) {
			JsonObject g = store.find(goodsTable, "goodid", s(c, "goodid"));
			JsonObject from = g == null ? c : g, item = new JsonObject();
			for (String f : GOOD_FIELDS)
				if (from.has(f))
					item.add(f, from.get(f));
			item.add("goodnumber", c.get("goodnumber"));
			items.add(item);
		}
		return items;
	}

	private static double sum(JsonArray items, String field) {
		double total = 0;
		for (JsonElement i : items)
			total += d(i.getAsJsonObject(), field) * i.getAsJsonObject().get("goodnumber").getAsInt();
		return total;
	}

	// placing orders

	private Object addOrder(Req q) {
		JsonObject user = store.find("users", "userid", q.p("userid"));
		if (user == null)
			return Reply.fail("请先登录！");
		List<String> ids = Arrays.asList(p(q, "cartids").split(","));
		List<JsonObject> cart = new ArrayList<JsonObject>();
		for (JsonObject c : store.where("cart", "userid", q.p("userid")))
			if (ids.contains(s(c, "cartid")))
				cart.add(c);
		if (cart.isEmpty())
			return Reply.fail("您还未选择商品！");
		if (p(q, "address").isEmpty())
			return Reply.fail("您还未选择地址！");
		JsonObject o = order("orders", user, q, "货到付款".equals(q.p("paytype")) ? "待收货" : "待付款");
		JsonArray items = items(cart, "goods");
		double total = sum(items, "goodprice"), yunfei = q.d("yunfei", 0);
		o.addProperty("useraddress", q.p("address"));
		o.addProperty("sendtype", p(q, "sendtype"));
		o.add("totalprice", num(total));
		o.add("yunfei", num(yunfei));
		o.add("payprice", num(total + yunfei));
		o.add("gooditems", items);
		store.table("cart").removeAll(cart);
		return Reply.msg(true, "提交订单成功");
	}

	private Object addIntegralOrder(Req q) {
		JsonObject user = store.find("users", "userid", q.p("userid"));
		if (user == null)
			return Reply.fail("请先登录！");
		List<JsonObject> cart = store.where("integralcart", "userid", q.p("userid"));
		if (cart.isEmpty())
			return Reply.fail("积分购物车中没有商品");
		JsonArray items = items(cart, "integralgoods");
		int cost = (int) sum(items, "goodintegral"), points = user.get("userpoint").getAsInt();
		if (points < cost)
			return Reply.fail("您的积分不足！");
		user.addProperty("userpoint", points - cost);
		JsonObject o = order("integralorders", user, q, "待收货");
		o.addProperty("paytype", "积分支付");
		o.addProperty("useraddress", p(q, "address"));
		o.addProperty("sendtype", p(q, "sendtype"));
		o.addProperty("payintegral", cost);
		o.add("totalprice", num(sum(items, "goodprice")));
		o.addProperty("yunfei", 0);
		o.addProperty("payprice", 0);
		o.add("gooditems", items);
		store.table("integralcart").removeAll(cart);
		return Reply.msg(true, "兑换成功，扣除" + cost + "积分");
	}

	private Object addHotelOrder(Req q) {
		JsonObject user = store.find("users", "userid", q.p("userid"));
		JsonObject room = store.find("rooms", "roomid", q.p("roomid"));
		JsonObject hotel = room == null ? null : store.find("hotels", "hotelid", s(room, "hotelid"));
		if (user == null)
			return Reply.fail("请先登录！");
		if (hotel == null || q.p("hotelid") != null && !s(hotel, "hotelid").equals(q.p("hotelid")))
			return Reply.fail("房间不存在");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		long nights;
		try {
			nights = TimeUnit.MILLISECONDS.toDays(day.parse(q.p("enddate")).getTime() - day.parse(q.p("startdate")).getTime());
		} catch (Exception e) {
			return Reply.fail("入住日期有误");
		}
		int number = q.i("number", 1);
		if (nights < 1 || number < 1)
			return Reply.fail("入住日期有误");
		JsonObject o = order("hotelorders", user, q, "在线支付".equals(q.p("paytype")) ? "待评价" : "待付款");
		for (String f : new String[] { "hotelid", "hotelname" })
			o.add(f, hotel.get(f));
		for (String f : new String[] { "roomid", "roomname", "roompic" })
			o.add(f, room.get(f));
		o.add("useraddress", hotel.get("address"));
		o.addProperty("goodnumber", number);
		o.addProperty("startdate", q.p("startdate"));
		o.addProperty("enddate", q.p("enddate"));
		o.add("totalprice", num(d(room, "price") * nights * number));
		o.add("payprice", o.get("totalprice"));
		return Reply.msg(true, "预订成功");
	}

	private Object addEntertainmentOrder(Req q) {
		JsonObject user = store.find("users", "userid", q.p("userid"));
		JsonObject e = store.find("entertainments", "entertainmentid", q.p("entertainmentid"));
		if (user == null)
			return Reply.fail("请先登录！");
		if (e == null)
			return Reply.fail("娱乐项目不存在");
		int number = q.i("number", 0);
		double total = q.d("totalprice", -1);
		if (number < 1 || total < 0)
			return Reply.fail("数量或金额有误");
		JsonObject o = order("entertainmentorders", user, q, "待付款");
		o.add("entertainmentid", e.get("entertainmentid"));
		o.add("entertainmentname", e.get("entertainmentname"));
		o.add("entertainmentpic", e.get("pic"));
		o.add("useraddress", e.get("address"));
		o.addProperty("goodnumber", number);
		o.add("totalprice", num(total));
		o.add("payprice", num(total));
		JsonObject r = Reply.msg(true, "提交订单成功");
		r.add("items", o.get("orderno"));
		return r;
	}

	// reading orders

	private Object userOrders(Req q, String table) {
		String status = p(q, "orderstatus");
		List<JsonObject> rows = new ArrayList<JsonObject>();
		for (JsonObject o : store.where(table, "userid", q.p("userid")))
			if (status.isEmpty() || status.equals("全部") || status.equals(s(o, "orderstatus")))
				rows.add(o);
		return Reply.ok(out(store, Reply.page(newest(rows, "ordertime"), q)));
	}

	private Object orderCount(Req q) {
		JsonObject n = new JsonObject();
		String[][] keys = { { "dfkcount", "待付款" }, { "dshcount", "待收货" }, { "dpjcount", "待评价" } };
		for (String[] k : keys)
			n.addProperty(k[0], store.where("orders", "userid", q.p("userid")).stream().filter(o -> s(o, "orderstatus").equals(k[1])).count());
		return Reply.ok(n);
	}

	private Object orderInfo(Req q, String... tables) {
		JsonObject o = find(q.p("orderno"), tables);
		return o == null ? Reply.fail("订单不存在") : Reply.ok(out(store, o));
	}

	/** Moves an order of any kind from one status to the next (confirm receipt, cancel). */
	private Object move(Req q, String from, String to, String done) {
		JsonObject o = find(q.p("orderno"), "orders", "integralorders", "hotelorders", "entertainmentorders");
		if (o == null)
			return Reply.fail("订单不存在");
		if (!s(o, "orderstatus").equals(from))
			return Reply.fail("订单状态为" + s(o, "orderstatus") + "，不能操作");
		o.addProperty("orderstatus", to);
		return Reply.msg(true, done);
	}

	/**
	 * Pays an unpaid goods or entertainment order of the user from the balance: a goods order then
	 * waits for delivery, an entertainment order (like a booked hotel) for its comment.
	 */
	private Object payOrder(Req q) {
		JsonObject user = store.find("users", "userid", q.p("userid"));
		JsonObject o = find(p(q, "orderno"), "orders", "entertainmentorders");
		if (user == null)
			return Reply.fail("请先登录！");
		if (o == null || !s(o, "userid").equals(s(user, "userid")))
			return Reply.fail("订单不存在");
		if (!s(o, "orderstatus").equals("待付款"))
			return Reply.fail("订单状态为" + s(o, "orderstatus") + "，不能支付");
		double pay = d(o, "payprice"), balance = d(user, "balance");
		if (balance < pay)
			return Reply.fail("账户余额不足！");
		user.add("balance", num(balance - pay));
		o.addProperty("orderstatus", o.has("gooditems") ? "待收货" : "待评价");
		o.addProperty("paytime", now());
		JsonObject record = new JsonObject();
		record.addProperty("accountid", store.nextId("accounts", "accountid"));
		record.add("userid", user.get("userid"));
		record.addProperty("content", "支付订单" + s(o, "orderno"));
		record.addProperty("money", String.format("-%.2f", pay));
		record.addProperty("time", now());
		store.table("accounts").add(record);
		return Reply.msg(true, "支付成功！");
	}

	// comments and uploads

	/**
	 * Adds the comment of one good (or the hotel, or the entertainment) of an order waiting for
	 * comments; the order is done once everything in it is commented.
	 */
	private Object comment(Req q, String orders, String comments, String idField) {
		JsonObject o = find(q.p("orderno"), orders);
		String id = q.p(idField);
		if (o == null)
			return Reply.fail("订单不存在");
		if (!s(o, "orderstatus").equals("待评价"))
			return Reply.fail("该订单不能评价");
		List<String> ids = new ArrayList<String>();
		if (o.has("gooditems"))
			for (JsonElement g : o.getAsJsonArray("gooditems"))
				ids.add(s(g.getAsJsonObject(), "goodid"));
		else
			ids.add(s(o, idField));
		List<String> done = new ArrayList<String>();
		for (JsonObject c : store.where(comments, "orderno", s(o, "orderno")))
			done.add(s(c, idField));
		if (!ids.contains(id))
			return Reply.fail("订单中没有该项目");
		if (done.contains(id))
			return Reply.fail("已经评价过了");
		String content = p(q, "commentcontent");
		if (content.trim().isEmpty())
			return Reply.fail("评价内容不能为空！");
		JsonObject user = store.find("users", "userid", s(o, "userid"));
		JsonObject c = new JsonObject();
		c.addProperty("commentid", store.nextId(comments, "commentid"));
		c.addProperty(idField, Integer.parseInt(id));
		c.add("userid", o.get("userid"));
		c.addProperty("username", s(user, "nickname").isEmpty() ? s(user, "username") : s(user, "nickname"));
		c.addProperty("userphoto", s(user, "userphoto"));
		c.addProperty("commenttime", now());
		c.addProperty("commentcontent", content);
		c.addProperty("commentreply", "");
		c.addProperty("commentrank", Math.max(1, Math.min(5, q.i("point", 5))));
		JsonArray pics = new JsonArray();
		for (String url : p(q, "commentpic").split(","))
			if (!url.trim().isEmpty()) {
				JsonObject pic = new JsonObject();
				pic.addProperty("url", url.trim().startsWith(store.base + "/") ? url.trim().substring(store.base.length()) : url.trim());
				pics.add(pic);
			}
		c.add("commentpic", pics);
		c.addProperty("orderno", s(o, "orderno"));
		store.table(comments).add(c);
		done.add(id);
		if (done.containsAll(ids))
			o.addProperty("orderstatus", "交易成功");
		return Reply.msg(true, "评价成功！");
	}

	private Object uploadImg(Req q) {
		if (q.files.isEmpty())
			return Reply.fail("请选择照片");
		JsonObject url = new JsonObject();
		url.addProperty("imageurl", store.base + store.savePicture(q.files.values().iterator().next(), q.fileNames.get(0)));
		return Reply.ok(url);
	}
}
