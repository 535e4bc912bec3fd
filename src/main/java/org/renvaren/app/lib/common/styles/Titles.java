package org.renvaren.app.lib.common.styles;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A text in several languages (language code -> text).
 */
public class Titles implements Iterable<ResourceItem> {
	/** Language key of the text used when no language is given. */
	public static final String DEFAULT = "default";

	private List<ResourceItem> items = new ArrayList<ResourceItem>();

	public void setText(String language, String text) {
		for (ResourceItem item : items) {
			if (isLanguage(item, language)) {
				item.setCode(text);
				return;
			}
		}
		items.add(new ResourceItem(language, text));
	}

	/** The text for the language, or "" if there is none. */
	public String getTitle(String language) {
		for (ResourceItem item : items) {
			if (isLanguage(item, language))
				return (item.getCode() != null) ? item.getCode() : "";
		}
		return "";
	}

	private static boolean isLanguage(ResourceItem item, String language) {
		return (language == null) ? item.getLanguage() == null : language.equals(item.getLanguage());
	}

	public String getDefault() {
		return getTitle(DEFAULT);
	}

	/** The first non-empty text in any language, or "". */
	public String getFallbackTitle() {
		for (ResourceItem item : items) {
			if (item.getCode() != null && !item.getCode().isEmpty())
				return item.getCode();
		}
		return "";
	}

	@Override
	public Iterator<ResourceItem> iterator() {
		return items.iterator();
	}
}
