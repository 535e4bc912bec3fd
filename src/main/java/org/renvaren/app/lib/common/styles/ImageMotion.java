package org.renvaren.app.lib.common.styles;

/** Motion of a page image (pan/zoom) from a start to an end position. */
public class ImageMotion {
	private String start;
	private String end;

	public ImageMotion(String start, String end) {
		this.start = start;
		this.end = end;
	}
}
