package org.renvaren.app.lib.scripture.config;

/**
 * Default colours of book groups (the group buttons of the book selector), for groups the app definition gives no colour.
 */
public class StyleDefaults {
	private static final String[] THEMES = { "Normal", "Sepia", "Dark" };

	// One row per book group (used in turn), one column per theme of THEMES
	private static final String[][] GROUP_COLORS = {
		{ "#E3F2FD", "#EFE3C8", "#1E3A4C" },
		{ "#FCE4EC", "#F2DCCB", "#4A2434" },
		{ "#E8F5E9", "#E6E3C3", "#1F3D27" },
		{ "#FFF8E1", "#F5E6BF", "#4A3F1C" },
		{ "#EDE7F6", "#E8DCCF", "#33294A" },
		{ "#E0F7FA", "#E3E2CD", "#17393D" },
	};

	// The colour of the styleNo-th group in the theme column the property names, else that of theme, else Normal's
	public static String getValue(String theme, String property, int styleNo) {
		int column = indexOf(property);
		if (column < 0)
			column = indexOf(theme);
		if (column < 0)
			column = 0;
		return GROUP_COLORS[Math.abs(styleNo) % GROUP_COLORS.length][column];
	}

	private static int indexOf(String theme) {
		for (int i = 0; i < THEMES.length; i++) {
			if (THEMES[i].equalsIgnoreCase(theme))
				return i;
		}
		return -1;
	}
}
