package org.renvaren.app.lib.common.css;

/** The level a style rule applies to. */
public enum Scope {
	/**
	 * From the whole app down to a single book.
	 */
	APP_LEVEL,
	BOOK_COLLECTION_LEVEL,
	BOOK_LEVEL
}
