package org.renvaren.app.lib.html;

import org.renvaren.app.lib.common.css.StyleRule;
import org.renvaren.app.lib.common.css.StyleSheet;
import org.renvaren.app.lib.common.html.HtmlBuilder;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.project.styles.ExtraFlag;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.Entry;
import org.renvaren.app.lib.publication.Field2;
import org.renvaren.app.lib.publication.NoteEntry;
import org.renvaren.app.lib.publication.Publication;
import org.renvaren.app.lib.scripture.config.Project;
import org.renvaren.app.lib.scripture.config.StyleNames;

/**
 * The HTML of a page of a book (a chapter, or the introduction) and of its footnotes.
 * Links of the page: "F-n" the page's main note n (EntryData.getMainNote), "I-file" the image file
 * (its asset path is Publication.getIllustrationPath); verses carry the ids "V-n".
 */
public class HtmlBookBuilder extends HtmlBuilder {
	private final Publication publication;

	public HtmlBookBuilder(Publication publication) {
		this.publication = publication;
		setStyleContext(publication.getProject());
	}

	// The number written in the collection's numeral system.
	public static String formatVerseNumber(BookCollection bk, int number) {
		String s = Integer.toString(number);

		return (bk != null) ? bk.getDefaultStyle().formatNumber(s) : s;
	}

	// A tilde in the text stands for a no-break space.
	public static String replaceTildeWithSpace(String text) {
		return (text != null) ? text.replace('~', '\u00A0') : null;
	}

	// The page; verse > 0 scrolls to that verse when the page is loaded
	public String buildPage(BookCollection collection, Book book, Entry page, int verse) {
		writePageStart(collection, book, "chapter");
		if (page != null)
			writeFields(collection, book, page);
		writeLine(divEnd());
		if (verse > 0)
			writeLine("<script>window.onload = function() { var e = document.getElementById('V-" + verse
					+ "'); if (e) e.scrollIntoView(); };</script>");
		writeBodyEnd();
		writeHtmlEnd();
		return getHtml();
	}

	public String buildFootnote(BookCollection collection, Book book, NoteEntry note) {
		writePageStart(collection, book, "footnote");
		if (note != null)
			writeLine(formatText(note.getText()));
		writeLine(divEnd());
		writeBodyEnd();
		writeHtmlEnd();
		return getHtml();
	}

	// Head with the project's CSS (colours of the current theme), the collection's layout and the text size;
	// then the body and the div that carries the collection's classes
	private void writePageStart(BookCollection collection, Book book, String cssClass) {
		Project project = publication.getProject();
		clear();
		writeHtmlStart();
		writeHeadStart();
		writeMetaTags();
		writeStyleStart();
		writeStyles(project.getBaseStyles(), project, project.getUserStyles(), styleMode);
		writeRules(project.getStyleSheet());
		writeRules(collection.getDefaultStyle().getStyleSheet());
		if (book != null) {
			writeRules(book.getMetrics().getStyleSheet());
			writeLayoutStyle("div." + cssClass, project.getStyleCollection(), project.getCurrentTheme(), collection,
					book.getMetrics().isDefault() ? null : book, collection.getLayoutSettings(book));
		}
		writeLine("img { max-width: 100%; } a.f { font-size: 70%; vertical-align: super; text-decoration: none; }");
		if (project.getFontSize() > 0)
			writeLine("body { font-size: " + project.getFontSize() + "px; }");
		writeStyleEnd();
		writeHeadEnd();
		writeBodyStart(cssClass);
		writeLine(getStyledDivStart(cssClass, collection.getId(), (book != null) ? book.getBookId() : null));
	}

	// The rules for the page's content (not the app's "ui.*" rules)
	private void writeRules(StyleSheet sheet) {
		Project project = publication.getProject();
		for (StyleRule rule : sheet) {
			if (rule.hasSelector() && !StyleNames.isReserved(rule.getSelector()))
				writeLine(rule.render(project.getStyleCollection(), project.getCurrentTheme(), styleMode, getRuleOptions()));
		}
	}

	// A paragraph or heading field starts a div (a heading's div holds its text only); verses, notes and
	// images go into the div before them
	private void writeFields(BookCollection collection, Book book, Entry page) {
		StringBuilder block = new StringBuilder();
		boolean open = false;
		for (Field2 field : page.getFields()) {
			String type = field.getType();
			String text = formatText(field.getText());
			if (type.equals("v")) {
				if (block.length() > 0 && !block.toString().endsWith("\">"))
					block.append(" ");
				if (field.hasValue())
					block.append("<span class=\"v\" id=\"V-").append(field.getValue()).append("\">")
						.append(formatNumber(collection, field.getValue())).append("</span> ");
				block.append(text);
			} else if (type.equals("f")) {
				if (field.hasText())
					block.append("<a class=\"f\" href=\"F-").append(field.getValue()).append("\">").append(text).append("</a>");
			} else if (type.equals("fig")) {
				block.append("<div class=\"fig\"><a href=\"I-").append(field.getValue()).append("\"><img src=\"")
					.append(publication.getIllustrationPath(field.getValue(), collection, book)).append("\"/></a>");
				if (field.hasText())
					block.append("<div class=\"cap\">").append(text).append("</div>");
				block.append("</div>");
			} else {
				if (open)
					block.append(divEnd());
				writeBlock(block);
				block.append(divStart(type)).append(text);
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
		return StringUtil.isInteger(number) ? formatVerseNumber(collection, StringUtil.toInt(number))
				: collection.getDefaultStyle().formatNumber(number);
	}

	// Escaped text; character markers (\k word\k*) become spans of the marker's class
	private static String formatText(String text) {
		String s = replaceTildeWithSpace(StringUtil.nullToEmpty(text));
		s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		s = s.replaceAll("\\\\\\+?[A-Za-z0-9]+\\*", "</span>");
		return s.replaceAll("\\\\\\+?([A-Za-z0-9]+)\\s?", "<span class=\"$1\">");
	}
}
