package org.renvaren.app.lib.scripture.config;

import java.util.ArrayList;

/**
 * The collections chosen for a layout, in pane order.
 */
@SuppressWarnings("serial")
public class BookSelectionList extends ArrayList<BookSelection> {
	public BookSelection addId(String id) {
		return addCollection(LayoutCollectionType.MAIN, id);
	}

	// The value is a collection id or a name; a name is resolved to the id after loading (see ProjectXmlHandler.endDocument)
	public BookSelection addCollection(LayoutCollectionType type, String idOrName) {
		BookSelection selection = new BookSelection(type, idOrName, idOrName);
		add(selection);
		return selection;
	}
}
