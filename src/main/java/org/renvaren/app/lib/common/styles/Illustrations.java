package org.renvaren.app.lib.common.styles;

import org.renvaren.app.lib.common.css.StyleSheet;

/**
 * The illustrations of a book: one rule per image name.
 */
@SuppressWarnings("serial")
public class Illustrations extends StyleSheet {
	private String kind;

	public Illustrations(String kind) {
		super();
		this.kind = kind;
	}

	/** True if there is a rule for the illustration with that name. */
	public boolean contains(String name) {
		return getRule(name) != null;
	}
}
