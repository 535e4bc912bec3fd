package org.renvaren.app.lib.common.util;

public class TextUtil {
	/** Unicode canonical composition (NFC) of the text; null gives "". */
	public static String normalizeText(String text) {
		return StringUtil.normalize(text);
	}
}
