package org.renvaren.app.lib.scripture.annotation;

// Sort order of an annotation list (bookmarks, highlights, notes)
public enum SortOrder {
	REFERENCE,
	DATE_MODIFIED,
	COLOR
}
