package org.renvaren.app.lib.common.util;

import java.nio.charset.StandardCharsets;

public class FileUtil {
	private static final String PATH_CHARS = "-._~/!$&'()*+,;=:@%";

	/** Percent-encodes the characters that may not appear in a URL path (spaces, non-ASCII ...). */
	public static String encodePath(String path) {
		if (path == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (byte b : path.getBytes(StandardCharsets.UTF_8)) {
			char ch = (char) (b & 0xFF);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || PATH_CHARS.indexOf(ch) >= 0)
				sb.append(ch);
			else
				sb.append('%').append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}
}
