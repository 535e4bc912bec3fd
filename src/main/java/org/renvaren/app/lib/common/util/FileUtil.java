package org.renvaren.app.lib.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

public class FileUtil {
	private static final String PATH_CHARS = "-._~/!$&'()*+,;=:@%";

	/** Percent-encodes the characters that may not appear in a URL path (spaces, non-ASCII ...). */
	public static String encodePath(String path) {
		if (path == null)
			return null;
		StringBuilder sb = new StringBuilder();
		for (byte b : path.getBytes(Charset.forName("UTF-8"))) {
			char ch = (char) (b & 0xFF);
			if ((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9') || PATH_CHARS.indexOf(ch) >= 0)
				sb.append(ch);
			else
				sb.append('%').append(String.format("%02X", b & 0xFF));
		}
		return sb.toString();
	}

	/** The text of the stream (UTF-8); the stream is closed. */
	public static String readText(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; )
				bytes.write(buffer, 0, n);
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
