/*
 * Fills in default reference-formatting and numeral settings on a collection's metadata map.
 */
package org.renvaren.app.lib.scripture.layout;

import org.renvaren.app.lib.common.styles.AttributeMap;

// Default metadata of a book collection (the app definition's settings may override them)
public class AttributeDefaults {
	private static final String[][] DEFAULTS = {
		{ "show-scripture-refs", "true" },
		{ "ref-chapter-verse-separator", ":" },
		{ "ref-verse-range-separator", "-" },
		{ "ref-verse-list-separator", "," },
		{ "ref-chapter-range-separator", "\u2014" },
		{ "ref-chapter-list-separator", ";" },
		{ "numerals-type", "western" },
	};

	public static void apply(AttributeMap metadata) {
		for (String[] entry : DEFAULTS) {
			// Only keys hasValue reports as unset get a default, so values the app definition gave
			// stay, and a second apply changes nothing.
			if (!metadata.hasValue(entry[0]))
				metadata.setAttribute(entry[0], entry[1]);
		}
	}
}
