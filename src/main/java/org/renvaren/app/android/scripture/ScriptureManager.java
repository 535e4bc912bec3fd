package org.renvaren.app.android.scripture;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.SAXParserFactory;

import org.renvaren.app.lib.common.util.FileUtil;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.project.xml.ProjectXmlHandler;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.Entry;
import org.renvaren.app.lib.publication.Publication;
import org.renvaren.app.lib.publication.format.sfm.SfmImporter;

// Loads the books' content and keeps the publication's current book and page
public class ScriptureManager {
	// The app definition in the assets
	public static final String APP_DEFINITION = "app.xml";

	private ScriptureApplication app;
	/**
	 * The pending verse and the page it belongs to. It is cleared by takeVerse.
	 */
	private Entry versePage = null;
	private int verse = 0;

	public ScriptureManager(ScriptureApplication app) {
		this.app = app;
	}

	// Reads the project from the assets into the application's Publication, applies the user's settings and
	// the layout, and makes the first book of the current collection the current one
	public Publication loadProject() {
		Publication publication = new Publication("app");
		ProjectXmlHandler handler = new ProjectXmlHandler();
		handler.setApp(publication);
		// Any failure, such as a missing asset or bad XML, stops the app with an
		// IllegalStateException, since nothing runs without the project.
		try {
			InputStream in = app.getAssets().open(APP_DEFINITION);
			try {
				SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
			} finally {
				// The stream is closed even when parsing fails.
				in.close();
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the app definition " + APP_DEFINITION, e);
		}
		// The project is set first, because reload reads it back through app.getProject().
		app.setProject(publication);
		app.getSettingsManager().reload();
		// The layout is applied after the stored settings have been applied.
		publication.applyLayoutSelection();
		publication.setCurrentBook(publication.getFirstBookOfCurrentCollection());
		// The publication is marked ready only after the settings, layout and current book are
		// set.
		publication.setReady(true);
		return publication;
	}

	// The verse the page is to show (scrolled to) when it is next rendered
	public void showVerse(Entry page, int verse) {
		this.versePage = page;
		this.verse = verse;
	}

	// The verse to show on the page (0: none); it is shown once
	public int takeVerse(Entry page) {
		// The page is compared by identity: only the same Entry object gets the verse.
		if (page == null || page != versePage)
			return 0;
		// The verse is shown once. A later render of the page does not scroll again.
		versePage = null;
		return verse;
	}

	// A book chosen in the selector: its content is needed for the chapter grid
	public void selectBook(BookCollection collection, Book book) {
		loadBook(collection, book);
	}

	public void selectEntry(BookCollection collection, Book book, Entry entry) {
		loadBook(collection, book);
		Publication publication = app.getPublication();
		publication.setCurrentBook(book);
		publication.setCurrentPage(entry);
	}

	public void loadBook(BookCollection collection, Book book) {
		// A book is read once. After that, hasContent keeps it from being read again.
		if (book != null && !book.hasContent())
			readBook(collection, book);
	}

	// The one place where a book's text file (book.getFilename(), in the assets) is read into its pages.
	// The book counts as loaded afterwards (hasContent), even when it has no file.
	protected void readBook(BookCollection collection, Book book) {
		if (StringUtil.isNotEmpty(book.getFilename())) {
			try {
				new SfmImporter(book, app.getPublication().getProject().getStyleRegistry())
						.importText(FileUtil.readText(app.getAssets().open(book.getFilename())));
			} catch (IOException e) {
				// a missing file leaves the book empty
			}
		}
		if (!book.hasContent())
			book.getIntroduction();
	}
}
