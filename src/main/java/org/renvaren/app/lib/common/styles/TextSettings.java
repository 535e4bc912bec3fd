package org.renvaren.app.lib.common.styles;

import java.util.HashMap;

/**
 * Texts of a book or collection by key (e.g. "copyright-text", "license-audio").
 */
@SuppressWarnings("serial")
public class TextSettings extends HashMap<String, String> {
	/** The text stored for the key, or "". */
	public String getText(String key) {
		String text = get(key);
		return (text != null) ? text : "";
	}
}
