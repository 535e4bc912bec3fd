package org.renvaren.app.lib.scripture.config;

/**
 * The role of a collection in a layout: the main text, or a secondary one shown beside it.
 */
public enum LayoutCollectionType {
	MAIN, SECONDARY;

	// "main" or "secondary" (case ignored); MAIN if unknown
	public static LayoutCollectionType fromString(String text) {
		if (text != null) {
			for (LayoutCollectionType type : values()) {
				if (type.name().equalsIgnoreCase(text.trim()))
					return type;
			}
		}
		return MAIN;
	}
}
