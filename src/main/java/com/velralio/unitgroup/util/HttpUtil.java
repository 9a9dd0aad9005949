/*
 * Performs a blocking HTTP GET with 10-second connect and read timeouts and returns the whole
 * response body decoded as UTF-8. The URL is first percent-escaped by StringUtil.preUrl.
 */
package com.velralio.unitgroup.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

	public static String executeGet(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(StringUtil.preUrl(url)).openConnection();
		conn.setRequestMethod("GET");
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		try {
			// For status codes of 400 and above, getInputStream throws an IOException, so callers
			// get an exception instead of an error page.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return new String(out.toByteArray(), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}
}
