/*
 * Base for named binary-to-text coders; subclasses supply encode and decode, which turns encoded
 * text back into bytes.
 */
package org.renvaren.app.lib.common.util;

/**
 * A named binary-to-text coder.
 */
public abstract class Codec {
	private String name;

	public Codec(String name) {
		this.name = name;
	}

	protected abstract String encode(byte[] buffer);

	protected abstract byte[] decode(String encodedData);
}
