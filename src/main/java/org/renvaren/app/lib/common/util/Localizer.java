package org.renvaren.app.lib.common.util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's string table: text id -> translated text.
 */
public class Localizer {
	public static final Localizer INSTANCE = new Localizer();

	private Map<String, String> texts = new ConcurrentHashMap<String, String>();

	private Localizer() {
	}

	/** Returns the text stored for the id, else the id itself. */
	public String translate(String id) {
		String text = (id != null) ? texts.get(id) : null;
		return (text != null) ? text : id;
	}

	public void setText(String id, String text) {
		if (id != null && text != null)
			texts.put(id, text);
	}
}
