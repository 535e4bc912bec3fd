/*
 * Holds a footnote's text, which can be set and read, and its book, which is only set.
 */
package org.renvaren.app.lib.publication;

// A footnote of an entry
public class NoteEntry {
	private String text;
	private Book book;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setBook(Book book) {
		this.book = book;
	}
}
