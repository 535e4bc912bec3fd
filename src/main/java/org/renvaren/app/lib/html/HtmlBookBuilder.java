package org.renvaren.app.lib.html;

import org.renvaren.app.lib.publication.BookCollection;

public class HtmlBookBuilder {
	// The number written in the collection's numeral system.
	public static String formatVerseNumber(BookCollection bk, int number) {
		String s = Integer.toString(number);

		return (bk != null) ? bk.getDefaultStyle().formatNumber(s) : s;
	}

	// A tilde in the text stands for a no-break space.
	public static String replaceTildeWithSpace(String text) {
		return (text != null) ? text.replace('~', '\u00A0') : null;
	}
}
