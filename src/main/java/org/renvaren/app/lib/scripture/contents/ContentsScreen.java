package org.renvaren.app.lib.scripture.contents;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.styles.Titles;

// One screen of the contents: a title and its items.
public class ContentsScreen {
	private Titles titles = new Titles();
	private List<ContentsItem> items = new ArrayList<ContentsItem>();

	public Titles getTitles() {
		return titles;
	}

	public List<ContentsItem> getItems() {
		return items;
	}
}
