package org.renvaren.app.lib.common.styles;

public enum TextDirection {
	LEFT_TO_RIGHT,
	RIGHT_TO_LEFT;

	/** "rtl" or "right-to-left" (any case) is RIGHT_TO_LEFT; anything else LEFT_TO_RIGHT. */
	public static TextDirection fromString(String s) {
		if (s != null && (s.trim().equalsIgnoreCase("rtl") || s.trim().replace('_', '-').equalsIgnoreCase("right-to-left")))
			return RIGHT_TO_LEFT;
		return LEFT_TO_RIGHT;
	}
}
