package org.renvaren.app.lib.html;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.renvaren.app.lib.common.css.StyleRule;
import org.renvaren.app.lib.common.css.StyleSheet;
import org.renvaren.app.lib.common.html.HtmlBuilder;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.project.styles.ExtraFlag;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.Entry;
import org.renvaren.app.lib.publication.Field;
import org.renvaren.app.lib.publication.NoteEntry;
import org.renvaren.app.lib.publication.Publication;
import org.renvaren.app.lib.scripture.config.Project;
import org.renvaren.app.lib.scripture.config.StyleNames;

// The HTML of a book's page and of its footnotes. Links: "F-n" the page's main note n, "I-file" an image file;
// verses carry the ids "V-n". In pane n of a layout page, note, glossary and image links start "Pn-".
public class HtmlBookBuilder extends HtmlBuilder {
	private Publication publication;
	/**
	 * Empty outside a pane; writePane sets it only while writing that pane's fields.
	 */
	private String linkPrefix = "";

	public HtmlBookBuilder(Publication publication) {
		this.publication = publication;
		setStyleContext(publication.getProject());
	}

	// The number written in the collection's numeral system.
	public static String formatVerseNumber(BookCollection bk, int number) {
		String s = Integer.toString(number);

		// Without a collection, the number stays in Integer.toString digits.
		return (bk != null) ? bk.getDefaultStyle().formatNumber(s) : s;
	}

	// A tilde in the text stands for a no-break space.
	public static String replaceTildeWithSpace(String text) {
		return (text != null) ? text.replace('~', '\u00A0') : null;
	}

	// The text with &, < and > written as entities
	public static String escapeHtml(String text) {
		// & goes first so the entities made by the later replacements are not escaped again.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	// The page; verse > 0 scrolls to that verse when the page is loaded
	public String buildPage(BookCollection collection, Book book, Entry page, int verse) {
		writePageStart(collection, book, "chapter");
		if (page != null)
			writeFields(collection, book, page);
		// Closes the styled div opened by writePageStart.
		writeLine(divEnd());
		writePageEnd(verse);
		return getHtml();
	}

	// The page of a multi-pane layout: the page of the book in each of the layout's collections (books and pages
	// hold null where a collection lacks it), side by side (TWO_PANE) or interleaved verse by verse (VERSE_BY_VERSE)
	public String buildLayoutPage(LayoutMode mode, List<BookCollection> collections, List<Book> books, List<Entry> pages,
			int verse) {
		writeHead(collections, books, "chapter");
		writeBodyStart(bodyClass("chapter"));
		if (mode == LayoutMode.VERSE_BY_VERSE) {
			List<Map<String, Entry>> verses = new ArrayList<Map<String, Entry>>();
			// Verse numbers in first-seen order across all panes. A pane lacking a verse gets null
			// and writes an empty div. The lists collections, books and pages must match index for
			// index.
			Set<String> numbers = new LinkedHashSet<String>();
			for (Entry page : pages) {
				verses.add(splitVerses(page));
				numbers.addAll(verses.get(verses.size() - 1).keySet());
			}
			for (String number : numbers) {
				writeLine(divStart("verse"));
				for (int i = 0; i < collections.size(); i++)
					writePane(i, collections.get(i), books.get(i), verses.get(i).get(number));
				writeLine(divEnd());
			}
		} else {
			writeLine(divStart("panes"));
			for (int i = 0; i < collections.size(); i++)
				writePane(i, collections.get(i), books.get(i), pages.get(i));
			writeLine(divEnd());
		}
		writePageEnd(verse);
		return getHtml();
	}

	private void writePane(int pane, BookCollection collection, Book book, Entry page) {
		writeLine(getStyledDivStart("chapter", collection.getId(), (book != null) ? book.getBookId() : null));
		linkPrefix = "P" + pane + "-";
		if (page != null)
			writeFields(collection, book, page);
		// Reset so later pages and popups get unprefixed links.
		linkPrefix = "";
		writeLine(divEnd());
	}

	// The page's fields verse by verse (verse number -> an entry of that verse's fields); the paragraph and heading
	// fields before a verse go with it, those after the last verse with the last verse; without verses the key is ""
	private static Map<String, Entry> splitVerses(Entry page) {
		Map<String, Entry> verses = new LinkedHashMap<String, Entry>();
		List<Field> pending = new ArrayList<Field>();
		Entry current = null;
		for (Field field : (page != null) ? page.getFields() : new ArrayList<Field>()) {
			String type = field.getType();
			// A "v" field without a value starts no new verse. It joins the current verse, or
			// waits if there is none yet.
			if (type.equals("v") && field.hasValue()) {
				current = new Entry(page.getIndex(), page.getNumber());
				verses.put(field.getValue(), current);
			}
			// Paragraphs and headings wait for the next verse. Notes and figures before the first
			// verse wait too.
			if (current == null || !(type.equals("v") || type.equals("f") || type.equals("fig"))) {
				pending.add(field);
				continue;
			}
			for (Field before : pending)
				current.addFieldEntry(before);
			pending.clear();
			current.addFieldEntry(field);
		}
		if (!pending.isEmpty()) {
			// Only when the page has no verse at all are the fields kept under "".
			if (current == null)
				verses.put("", current = new Entry(page.getIndex(), page.getNumber()));
			for (Field after : pending)
				current.addFieldEntry(after);
		}
		return verses;
	}

	// Scrolls to the verse (if > 0) when the page is loaded
	private void writePageEnd(int verse) {
		// Each pane of a layout page has its own V-n; getElementById scrolls to the first in
		// document order.
		if (verse > 0)
			writeLine("<script>window.onload = function() { var e = document.getElementById('V-" + verse
					+ "'); if (e) e.scrollIntoView(); };</script>");
		writeBodyEnd();
		writeHtmlEnd();
	}

	public String buildFootnote(BookCollection collection, Book book, NoteEntry note) {
		return buildPopupPage(collection, book, (note != null) ? note.getText() : null);
	}

	// The entry of the keyword in the collection's glossary (loaded): the field that starts "\k keyword\k*"
	public String buildGlossaryEntry(BookCollection collection, String keyword) {
		Book glossary = collection.getGlossary();
		// Matched without regard to case; the first match wins. With no match, or no glossary, the
		// popup is empty.
		String key = ("\\k " + keyword + "\\k*").toLowerCase();
		for (Entry page : (glossary != null) ? glossary.getPages() : new ArrayList<Entry>()) {
			for (Field field : page.getFields()) {
				if (StringUtil.nullToEmpty(field.getText()).toLowerCase().startsWith(key))
					return buildPopupPage(collection, glossary, field.getText());
			}
		}
		return buildPopupPage(collection, glossary, null);
	}

	// A footnote popup page of the text
	private String buildPopupPage(BookCollection collection, Book book, String text) {
		writePageStart(collection, book, "footnote");
		if (text != null)
			writeLine(formatText(text));
		writeLine(divEnd());
		writeBodyEnd();
		writeHtmlEnd();
		return getHtml();
	}

	// The body's classes; with the setting "red-letters" on (feature show-red-letters) also "red-letters", which
	// colours the words of Jesus (\wj) through the rule ".red-letters span.wj"
	private String bodyClass(String cssClass) {
		return publication.getProject().isFeatureEnabled("show-red-letters") ? cssClass + " red-letters" : cssClass;
	}

	// The head, then the body and the div that carries the collection's classes
	private void writePageStart(BookCollection collection, Book book, String cssClass) {
		writeHead(Collections.singletonList(collection), Collections.singletonList(book), cssClass);
		writeBodyStart(bodyClass(cssClass));
		writeLine(getStyledDivStart(cssClass, collection.getId(), (book != null) ? book.getBookId() : null));
	}

	// Head with the project's CSS (colours of the current theme), each collection's layout and the text size
	private void writeHead(List<BookCollection> collections, List<Book> books, String cssClass) {
		Project project = publication.getProject();
		clear();
		writeHtmlStart();
		writeHeadStart();
		writeMetaTags();
		writeStyleStart();
		// Collection and book rules are written after the project's, so at equal specificity they
		// override them.
		writeStyles(project.getBaseStyles(), project, project.getUserStyles(), styleMode);
		writeRules(project.getStyleSheet());
		for (int i = 0; i < collections.size(); i++) {
			BookCollection collection = collections.get(i);
			Book book = books.get(i);
			writeRules(collection.getDefaultStyle().getStyleSheet());
			if (book != null) {
				writeRules(book.getLayoutSettings().getStyleSheet());
				// The book is passed only when its layout differs from the default.
				writeLayoutStyle("div." + cssClass, project.getStyleCollection(), project.getCurrentTheme(), collection,
						book.getLayoutSettings().isDefault() ? null : book, collection.getLayoutSettings(book));
			}
		}
		writeLine("img { max-width: 100%; } a.f { font-size: 70%; vertical-align: super; text-decoration: none; }");
		if (collections.size() > 1)
			writeLine("div.panes { display: flex; } div.panes > div { flex: 1; margin: 0 4px; } div.verse { margin-bottom: 0.5em; }");
		// A size of 0 or less keeps the default font size.
		if (project.getFontSize() > 0)
			writeLine("body { font-size: " + project.getFontSize() + "px; }");
		writeStyleEnd();
		writeHeadEnd();
	}

	// The rules for the page's content (not the app's "ui.*" rules)
	private void writeRules(StyleSheet sheet) {
		Project project = publication.getProject();
		for (StyleRule rule : sheet) {
			// Reserved selectors belong to the app's interface, not the page.
			if (rule.hasSelector() && !StyleNames.isReserved(rule.getSelector()))
				writeLine(rule.render(project.getStyleCollection(), project.getCurrentTheme(), styleMode, getRuleBuffer()));
		}
	}

	// A paragraph or heading field starts a div (a heading's div holds its text only); verses, notes and
	// images go into the div before them
	private void writeFields(BookCollection collection, Book book, Entry page) {
		StringBuilder block = new StringBuilder();
		boolean open = false;
		// verse numbers unless the setting (SettingsManager) has switched them off; the ids stay for scrolling
		boolean verseNumbers = !"false".equals(publication.getProject().getFeatures().getValue("show-verse-numbers"));
		// with the setting "verse-layout" at "one-per-line" each verse starts a line (a div before it starts one)
		boolean onePerLine = "one-per-line".equals(publication.getProject().getFeatures().getValue("verse-layout"));
		for (Field field : page.getFields()) {
			String type = field.getType();
			String text = formatText(field.getText());
			if (type.equals("v")) {
				String before = block.toString();
				// A block ending in "\">" has just opened a div, and "</div>" ends a figure.
				// Neither needs a break or space before the verse.
				if (onePerLine && field.hasValue() && !before.isEmpty() && !before.endsWith("\">") && !before.endsWith("</div>"))
					block.append("<br/>");
				else if (block.length() > 0 && !before.endsWith("\">"))
					block.append(" ");
				if (field.hasValue())
					block.append("<span class=\"v\" id=\"V-").append(field.getValue()).append("\">")
						.append(verseNumbers ? formatNumber(collection, field.getValue()) : "").append("</span> ");
				block.append(text);
			} else if (type.equals("f")) {
				// A note without text writes no link. Its value n becomes the link "F-n".
				if (field.hasText())
					block.append("<a class=\"f\" href=\"").append(linkPrefix).append("F-").append(field.getValue())
						.append("\">").append(text).append("</a>");
			} else if (type.equals("fig")) {
				block.append("<div class=\"fig\"><a href=\"").append(linkPrefix).append("I-").append(field.getValue())
					.append("\"><img src=\"").append(publication.getIllustrationPath(field.getValue(), collection, book)).append("\"/></a>");
				if (field.hasText())
					block.append("<div class=\"cap\">").append(text).append("</div>");
				block.append("</div>");
			} else {
				// Any other field closes the open div and flushes the block before starting its
				// own.
				if (open)
					block.append(divEnd());
				writeBlock(block);
				block.append(divStart(type)).append(text);
				// A section heading is closed at once, so the verses after it go outside its div.
				open = !publication.getProject().getStyleRegistry().hasFlag(type, ExtraFlag.SECTION_HEADING);
				if (!open)
					block.append(divEnd());
			}
		}
		if (open)
			block.append(divEnd());
		writeBlock(block);
	}

	private void writeBlock(StringBuilder block) {
		if (block.length() > 0)
			writeLine(block.toString());
		block.setLength(0);
	}

	private static String formatNumber(BookCollection collection, String number) {
		// A value that is not a plain integer, such as "6-8", is formatted as text.
		return StringUtil.isInteger(number) ? formatVerseNumber(collection, StringUtil.toInt(number))
				: collection.getDefaultStyle().formatNumber(number);
	}

	// Escaped text; a glossary word (\w word\w* or \w word|keyword\w*) becomes a link "G-keyword" with the feature
	// show-glossary-words on, else the word; other character markers (\k word\k*) become spans of the marker's class
	private String formatText(String text) {
		String s = replaceTildeWithSpace(StringUtil.nullToEmpty(text));
		// Text is escaped before tags are added, so the page's own tags stay intact. A word
		// without a keyword becomes word|word: "\w grace\w*" links to "G-grace".
		s = escapeHtml(s).replaceAll("\\\\w ([^|\\\\]*)\\\\w\\*", "\\\\w $1|$1\\\\w*");
		s = s.replaceAll("\\\\w ([^|\\\\]*)\\|([^\\\\]*)\\\\w\\*",
				publication.getProject().isFeatureEnabled("show-glossary-words") ? "<a class=\"w\" href=\"" + linkPrefix + "G-$2\">$1</a>" : "$1");
		// Closing markers go first; otherwise the opener pattern would take "\k" out of "\k*" and
		// leave the "*".
		s = s.replaceAll("\\\\\\+?[A-Za-z0-9]+\\*", "</span>");
		// One space after an opening marker is dropped.
		return s.replaceAll("\\\\\\+?([A-Za-z0-9]+)\\s?", "<span class=\"$1\">");
	}
}
