/*
 * Percent-escapes a URL: valid %XX escapes and printable ASCII outside UNSAFE are kept, and
 * everything else, including a lone %, becomes %XX of its UTF-8 bytes.
 */
package com.velralio.unitgroup.util;

import java.io.UnsupportedEncodingException;

public class StringUtil {

	private static final String HEX = "0123456789ABCDEF";
	private static final String UNSAFE = " \"<>\\^`{|}";

	/**
	 * 将url中的中文、空格等字符转为%XX形式，已编码的%XX保持不变
	 */
	public static String preUrl(String url) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < url.length(); i++) {
			char c = url.charAt(i);
			if (c == '%' && i + 2 < url.length() && isHex(url.charAt(i + 1)) && isHex(url.charAt(i + 2))) {
				sb.append(c);
			} else if (c > 0x20 && c < 0x7F && c != '%' && UNSAFE.indexOf(c) < 0) {
				sb.append(c);
			} else {
				int end = i + 1;
				if (Character.isHighSurrogate(c) && end < url.length()) {
					end++;
				}
				try {
					for (byte b : url.substring(i, end).getBytes("UTF-8")) {
						// Masking after the shift handles negative bytes: 中 encodes to E4 B8 AD,
						// and (byte) 0xE4 is -28, -28 >> 4 = -2, & 0xF = 14, giving E, so the
						// result is %E4%B8%AD.
						sb.append('%').append(HEX.charAt((b >> 4) & 0xF)).append(HEX.charAt(b & 0xF));
					}
				} catch (UnsupportedEncodingException e) {
					throw new RuntimeException(e);
				}
				// Skips the second half of a surrogate pair as well, because the loop's i++
				// follows.
				i = end - 1;
			}
		}
		return sb.toString();
	}

	private static boolean isHex(char c) {
		return (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}
}
