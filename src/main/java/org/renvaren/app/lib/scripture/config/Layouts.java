package org.renvaren.app.lib.scripture.config;

import java.util.EnumMap;
import java.util.Map;

import org.renvaren.app.lib.html.LayoutMode;

/**
 * The layouts of the app, one per layout mode (all created up front), and the mode used by default.
 */
public class Layouts {
	private Map<LayoutMode, Layout> layouts = new EnumMap<LayoutMode, Layout>(LayoutMode.class);
	private LayoutMode defaultMode = LayoutMode.SINGLE_PANE;

	public Layouts() {
		for (LayoutMode mode : LayoutMode.values())
			layouts.put(mode, new Layout(mode));
	}

	// The layout of the mode, or null if mode is null
	public Layout getLayout(LayoutMode mode) {
		return (mode != null) ? layouts.get(mode) : null;
	}

	public LayoutMode getDefaultMode() {
		return defaultMode;
	}

	public void setDefaultMode(LayoutMode mode) {
		if (mode != null)
			defaultMode = mode;
	}
}
