package org.renvaren.app.lib.publication;

import org.renvaren.app.lib.common.util.StringUtil;

public class BookCodes {
	// The standard three-letter code of a book given by its code, abbreviation or name (e.g. "Gen" -> "GEN")
	public static String toCode(String bookId) {
		if (StringUtil.isNotBlank(bookId)) {
			String id = bookId.trim();
			for (String[] book : BibleBooks.BOOKS) {
				if (id.equalsIgnoreCase(book[0]) || id.equalsIgnoreCase(book[1]) || id.equalsIgnoreCase(book[2]))
					return book[0];
			}
		}
		return bookId;
	}
}
