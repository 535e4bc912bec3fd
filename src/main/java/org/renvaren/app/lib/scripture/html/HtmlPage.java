/*
 * Builds a self-contained HTML page that lists a book collection's books as full-width links, and
 * records the size that list needs. Its CSS comes from the project's "ui.button.book-list" rule,
 * the collection's direction and font, and the theme's popup background colour. buildHtml writes
 * the head and styles, then one link per book, and only afterwards stores width and height.
 * getWidth and getHeight therefore report the last build and are 0 before the first.
 */
package org.renvaren.app.lib.scripture.html;

import java.util.List;

import org.renvaren.app.lib.common.css.StyleRule;
import org.renvaren.app.lib.common.html.HtmlBuilder;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.html.HtmlBookBuilder;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.Publication;
import org.renvaren.app.lib.scripture.config.Project;

// The book list of the selector as HTML: one link "B-n" per book, n = the book's index in its collection
public class HtmlPage extends HtmlBuilder {
	/**
	 * Row height in px when the rule gives no positive "height".
	 */
	private static final int DEFAULT_ROW_HEIGHT = 50;

	private Publication publication;
	private int width = 0;
	private int height = 0;

	public HtmlPage(Publication publication) {
		this.publication = publication;
	}

	public String buildHtml(BookCollection collection, int widthDp) {
		Project project = publication.getProject();
		StyleRule rule = project.getStyle("ui.button.book-list", collection);
		// A rule height of 0, negative or absent falls back to 50.
		int rowHeight = (rule.getIntValue("height") > 0) ? rule.getIntValue("height") : DEFAULT_ROW_HEIGHT;
		boolean rtl = collection.isRightToLeft();

		clear();
		writeHtmlStart();
		writeHeadStart();
		writeMetaTags();
		writeStyleStart();
		writeLine("body { margin: 0;"
				+ cssProperty("background-color", project.getStyleCollection().getColor("PopupBackgroundColor", project.getCurrentTheme()))
				+ " }");
		writeLine("a.book { display: block; height: " + rowHeight + "px; line-height: " + rowHeight + "px; padding: 0 8px;"
				+ " overflow: hidden; white-space: nowrap; text-decoration: none; border-bottom: 1px solid #ccc;"
				+ " direction: " + (rtl ? "rtl" : "ltr") + "; text-align: " + (rtl ? "right" : "left") + ";"
				+ cssProperty("font-family", collection.getDefaultStyle().getFontFamily())
				+ cssProperty("background-color", project.getProperty(rule, "background-color"))
				+ cssProperty("color", project.getProperty(rule, "color"))
				+ cssProperty("font-size", (rule.getIntValue("font-size") > 0) ? rule.getIntValue("font-size") + "px" : null)
				+ " }");
		writeStyleEnd();
		writeHeadEnd();
		writeBodyStart("book-list");

		boolean showGlossary = project.isFeatureEnabled("book-show-glossary");
		int rows = 0;
		List<Book> books = collection.getBooks();
		// i counts every book, skipped ones too, so the link number is the book's index in the
		// collection: with a hidden glossary at index 2, the next book links to "B-3".
		for (int i = 0; i < books.size(); i++) {
			Book book = books.get(i);
			if (book.isGlossaryType() && !showGlossary)
				continue;
			// The subtitle is the label when it has text; otherwise the book id is shown.
			String label = StringUtil.isNotEmpty(book.getSubtitle()) ? book.getSubtitle() : book.getBookId();
			writeLine("<a class=\"book\" href=\"B-" + i + "\">" + HtmlBookBuilder.escapeHtml(label) + "</a>");
			rows++;
		}

		writeBodyEnd();
		writeHtmlEnd();

		width = widthDp;
		// Each row adds 1 for its bottom border: 4 rows of 50 give 4 * 51 = 204.
		height = rows * (rowHeight + 1);
		return getHtml();
	}

	// Height of the list in dp (rows and their borders)
	public int getHeight() {
		return height;
	}

	// Width of the list in dp
	public int getWidth() {
		return width;
	}

	/**
	 * An empty or null value writes nothing, so that property is left out; the leading space keeps
	 * declarations apart in the line.
	 */
	private static String cssProperty(String name, String value) {
		return StringUtil.isNotEmpty(value) ? " " + name + ": " + value + ";" : "";
	}
}
