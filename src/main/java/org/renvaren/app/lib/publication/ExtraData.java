/*
 * Stores footer text per language; setting a language again replaces its text but keeps its first
 * insertion position.
 */
package org.renvaren.app.lib.publication;

import java.util.LinkedHashMap;
import java.util.Map;

// Footer text by language
public class ExtraData {
	private Map<String, String> texts = new LinkedHashMap<String, String>();

	public void setText(String lang, String text) {
		texts.put(lang, text);
	}

}
