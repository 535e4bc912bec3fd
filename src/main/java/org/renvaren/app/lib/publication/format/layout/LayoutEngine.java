package org.renvaren.app.lib.publication.format.layout;

import java.util.LinkedHashMap;
import java.util.Map;

// Verse mappings of a book (from the app definition's <verse-mapping from=".." to="..">)
public class LayoutEngine {
	private String bookId;
	private Map<String, String> mappings = new LinkedHashMap<String, String>();

	public LayoutEngine(String bookId) {
		this.bookId = bookId;
	}

	public void addMapping(String from, String to) {
		mappings.put(from, to);
	}
}
