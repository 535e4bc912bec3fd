package org.renvaren.app.lib.publication;

// A cross reference of an entry: the reference key and its text
public class RefEntry {
	private String key;
	private String value;
	/**
	 * The book this reference belongs to; only setters exist here.
	 */
	private Book book;

	public void setKey(String key) {
		this.key = key;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setBook(Book book) {
		this.book = book;
	}
}
