package org.renvaren.app.lib.common.css;

/** Visibility of a style rule. */
public enum Visibility {
	/**
	 * The only visibility defined.
	 */
	NONE
}
