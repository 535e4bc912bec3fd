package org.renvaren.app.lib.scripture.config;

import org.renvaren.app.lib.common.styles.AttributeMap;
import org.renvaren.app.lib.html.LayoutMode;

/**
 * One layout of the chapter screen: its mode, whether the user may choose it, its collections and features.
 */
public class Layout {
	private LayoutMode mode;
	private boolean enabled = true;
	private BookSelectionList collections = new BookSelectionList();
	private AttributeMap features = new AttributeMap();

	public Layout(LayoutMode mode) {
		this.mode = mode;
	}

	public LayoutMode getMode() {
		return mode;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public BookSelectionList getCollections() {
		return collections;
	}

	public AttributeMap getFeatures() {
		return features;
	}
}
