package org.renvaren.app.lib.common.styles.css;

import java.util.Locale;

/** Kind of a marker style. */
public enum StyleType {
	NONE,
	CHARACTER_STYLE,
	PARAGRAPH_STYLE;

	/** "character"/"char" and "paragraph"/"para" (or the constant names); anything else is NONE. */
	public static StyleType fromString(String s) {
		if (s != null) {
			String t = s.trim().toLowerCase(Locale.ROOT);
			if (t.equals("character") || t.equals("char") || t.equals("character_style"))
				return CHARACTER_STYLE;
			if (t.equals("paragraph") || t.equals("para") || t.equals("paragraph_style"))
				return PARAGRAPH_STYLE;
		}
		return NONE;
	}
}
