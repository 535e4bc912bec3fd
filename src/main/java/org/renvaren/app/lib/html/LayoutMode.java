package org.renvaren.app.lib.html;

/**
 * How the chapter screen is laid out: one collection, two side by side, or verse by verse.
 */
public enum LayoutMode {
	SINGLE_PANE, TWO_PANE, VERSE_BY_VERSE;

	// Accepts "single-pane", "two-pane", "verse-by-verse" (also "interlinear"), case and '_' or '-' ignored; null if unknown
	public static LayoutMode fromString(String text) {
		if (text == null)
			return null;
		String name = text.trim().toUpperCase().replace('-', '_').replace(' ', '_');
		if (name.equals("SINGLE"))
			return SINGLE_PANE;
		if (name.equals("TWO"))
			return TWO_PANE;
		if (name.equals("INTERLINEAR"))
			return VERSE_BY_VERSE;
		for (LayoutMode mode : values()) {
			if (mode.name().equals(name))
				return mode;
		}
		return null;
	}
}
