package org.renvaren.app.lib.common.lang;

/** The type of a setting: a checkbox or a choice from a list. */
public enum Transliterator {
	CHECKBOX,
	LIST
}
