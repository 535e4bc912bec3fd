package org.renvaren.app.lib.common.styles;

/** Motion of a page image (pan/zoom) from a start to an end position. */
public class ImageMotion {
	private final String start;
	private final String end;

	public ImageMotion(String start, String end) {
		this.start = start;
		this.end = end;
	}
}
