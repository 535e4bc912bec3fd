package org.renvaren.app.lib.common.styles;

/** How a progress dialog shows progress. */
public enum ProgressStyle {
	DETERMINATE
}
