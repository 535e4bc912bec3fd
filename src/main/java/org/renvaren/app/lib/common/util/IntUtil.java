package org.renvaren.app.lib.common.util;

public class IntUtil {
	/** The integer at the start of the text, or 0 (see StringUtil.parseInt). */
	public static int parse(String s) {
		return StringUtil.parseInt(s);
	}
}
