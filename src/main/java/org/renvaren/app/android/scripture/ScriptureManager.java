package org.renvaren.app.android.scripture;

import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.Entry;
import org.renvaren.app.lib.publication.Publication;

// Loads the books' content and keeps the publication's current book and page
public class ScriptureManager {
	private final ScriptureApplication app;

	public ScriptureManager(ScriptureApplication app) {
		this.app = app;
	}

	// A book chosen in the selector: its content is needed for the chapter grid
	public void selectBook(BookCollection collection, Book book) {
		loadBook(collection, book);
	}

	public void selectEntry(BookCollection collection, Book book, Entry entry) {
		loadBook(collection, book);
		Publication publication = app.getPublication();
		publication.setCurrentChapter(book);
		publication.setCurrentVerse(entry);
	}

	public void loadBook(BookCollection collection, Book book) {
		if (book != null && !book.hasContent())
			readBook(collection, book);
	}

	// The one place where a book's text file (book.getFilename(), in the assets) is read into its pages.
	// The book reader comes with the next issue; until then a book keeps the content it has.
	protected void readBook(BookCollection collection, Book book) {
	}
}
