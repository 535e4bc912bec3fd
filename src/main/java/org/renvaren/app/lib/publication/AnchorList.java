package org.renvaren.app.lib.publication;

import java.util.ArrayList;

// The timing anchors of an audio chapter
public class AnchorList extends ArrayList<Anchor> {
	// In a single-file picture story the verse key of an anchor is its page number
	public Anchor getAnchorForPage(int page) {
		for (Anchor anchor : this) {
			if (anchor.getVerseNumber() == page)
				return anchor;
		}
		return null;
	}
}
