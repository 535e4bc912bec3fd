package org.renvaren.app.lib.common.styles.themes;

import java.util.ArrayList;

/** The colour palettes a theme can be built from. */
@SuppressWarnings("serial")
public class ThemePalette extends ArrayList<PaletteEntry> {
	public PaletteEntry addEntry(String name) {
		PaletteEntry entry = new PaletteEntry(name);
		add(entry);
		return entry;
	}
}
