package org.renvaren.app.lib.publication;

// A place to go to: a book collection, a book and a page of it
public class Navigation {
	private BookCollection bookCollection;
	private Book book;
	private Entry entry;

	public Navigation(BookCollection bookCollection, Book book, Entry entry) {
		this.bookCollection = bookCollection;
		this.book = book;
		this.entry = entry;
	}

}
