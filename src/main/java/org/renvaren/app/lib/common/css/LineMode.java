package org.renvaren.app.lib.common.css;

/** How declarations are written: one per line, or all on one line. */
public enum LineMode {
	MULTI_LINE,
	SINGLE_LINE
}
