// Part of the stand-in for the app's shop server (see README.md, "Stand-ins").
package stubserver;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Req {

	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	public final List<String> fileNames = new ArrayList<String>();
	private final Map<String, String> params = new HashMap<String, String>();

	public Req(String query, String contentType, byte[] body) {
		form(query);
		if (body == null || body.length == 0 || contentType == null)
			return;
		String ct = contentType.toLowerCase();
		if (ct.startsWith("multipart/form-data"))
			multipart(body, contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim());
		else if (ct.startsWith("application/x-www-form-urlencoded"))
			form(new String(body, StandardCharsets.ISO_8859_1));
	}

	public String p(String name) {
		return params.get(name);
	}

	public int i(String name, int def) {
		try {
			return Integer.parseInt(p(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	public double d(String name, double def) {
		try {
			return Double.parseDouble(p(name).trim());
		} catch (Exception e) {
			return def;
		}
	}

	private void form(String s) {
		if (s == null)
			return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = decode(eq < 0 ? pair : pair.substring(0, eq));
			if (!params.containsKey(k))
				params.put(k, eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private void multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			if (next < 0 || start > body.length)
				break;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next)
				break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			String name = attr(head, "name");
			String fileName = attr(head, "filename");
			if (fileName != null) {
				files.put(name, data);
				fileNames.add(fileName);
			} else if (name != null && !params.containsKey(name))
				params.put(name, new String(data, StandardCharsets.UTF_8));
			pos = next;
		}
	}

	private static String attr(String head, String key) {
		int i = head.indexOf(" " + key + "=\"");
		if (i < 0)
			i = head.indexOf(";" + key + "=\"");
		if (i < 0)
			return null;
		int s = i + key.length() + 3;
		return head.substring(s, head.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++)
				if (a[i + j] != b[j])
					continue outer;
			return i;
		}
		return -1;
	}
}
