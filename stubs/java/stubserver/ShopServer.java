// Part of the stand-in for the app's shop server (see README.md, "Stand-ins"): serves /api/appapi.aspx?act=NAME, pictures and web pages.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ShopServer {

	private final HttpServer server;
	private final Store store = new Store();
	private final Map<String, Act> acts = new HashMap<String, Act>();
	private final Gson gson = new Gson();

	private ShopServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		store.base = "http://127.0.0.1:" + server.getAddress().getPort();
		ShopActs.register(acts, store);
		OrderActs.register(acts, store);
		PlaceActs.register(acts, store);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public static ShopServer start(int port) {
		try {
			return new ShopServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String base() {
		return store.base;
	}

	public Store store() {
		return store;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		ShopServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("shop server at " + s.base());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			Req q = new Req(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
			System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + (body.length == 0 ? "" : q.files.isEmpty() ? " " + new String(body, StandardCharsets.UTF_8) : " act=" + q.p("act") + " files=" + q.fileNames));
			if (path.endsWith("/api/appapi.aspx")) {
				Act act = acts.get(q.p("act"));
				Object reply;
				synchronized (store) {
					reply = act == null ? Reply.fail("unknown act") : act.run(q);
				}
				send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/img/"))
				send(ex, 200, "image/png", png(path.hashCode()));
			else if (path.startsWith("/upload/") && store.pictures.containsKey(path))
				send(ex, 200, "image/jpeg", store.pictures.get(path));
			else {
				String html = page(path, q);
				if (html == null)
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json; charset=utf-8", gson.toJson(Reply.fail(String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
		}
	}

	private String page(String path, Req q) {
		JsonObject row;
		if (path.endsWith("/jf/goodshow.aspx"))
			row = store.find("integralgoods", "goodid", q.p("goodid"));
		else if (path.endsWith("/goodshow.aspx"))
			row = store.find("goods", "goodid", q.p("goodid"));
		else
			row = store.find("pages", "page", path.substring(path.lastIndexOf('/') + 1).replace(".aspx", ""));
		if (row == null)
			return null;
		StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>");
		String title = row.has("goodname") ? row.get("goodname").getAsString() : row.get("title").getAsString();
		b.append(title).append("</title></head><body><h3>").append(title).append("</h3>");
		if (row.has("params")) {
			b.append("<table>");
			for (Map.Entry<String, JsonElement> e : row.getAsJsonObject("params").entrySet())
				b.append("<tr><td>").append(e.getKey()).append("</td><td>").append(e.getValue().getAsString()).append("</td></tr>");
			b.append("</table>");
		} else
			b.append("<p>").append(row.get("content").getAsString().replace("\n", "</p><p>")).append("</p>");
		return b.append("</body></html>").toString();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	static byte[] png(int seed) {
		int w = 64, h = 64;
		byte[] raw = new byte[h * (1 + w * 3)];
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++) {
				int p = y * (1 + w * 3) + 1 + x * 3;
				raw[p] = (byte) (0x60 | (seed >> 16 & 0x9f));
				raw[p + 1] = (byte) (0x60 | (seed >> 8 & 0x9f));
				raw[p + 2] = (byte) (0x60 | (seed & 0x9f));
			}
		Deflater d = new Deflater();
		d.setInput(raw);
		d.finish();
		byte[] buf = new byte[raw.length + 64];
		byte[] idat = java.util.Arrays.copyOf(buf, d.deflate(buf));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
		chunk(out, "IDAT", idat);
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		byte[] t = type.getBytes(StandardCharsets.ISO_8859_1);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
		out.writeBytes(t);
		out.writeBytes(data);
		out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
	}
}
