/*
 * Reads an HTML file and appends its text to a book as a new page, numbered one past the book's
 * last page, or page 1 if the book has none. Only the content of the body element is used, or the
 * whole file if no body element is found. Each h1 to h6 or p element is taken in document order
 * and stripped to plain text. The non-empty ones become fields "s" or "p". The page is created
 * even when no block has any text. A file that cannot be read leaves the book unchanged.
 */
package org.renvaren.app.lib.publication.format.html;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.styles.AudioSource;
import org.renvaren.app.lib.common.util.FileUtil;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.Entry;
import org.renvaren.app.lib.publication.Field;

// Imports an HTML file as the next page of a book: headings become "s" fields, paragraphs "p" fields
public class HtmlImporter {
	private static final Pattern BODY = Pattern.compile("<body[^>]*>(.*)</body>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	/**
	 * Group 1 is the tag name, and the back-reference makes the closing tag match it. The lazy
	 * group 2 ends at the first such closing tag.
	 */
	private static final Pattern BLOCK = Pattern.compile("<(h[1-6]|p)\\b[^>]*>(.*?)</\\1\\s*>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	private Book book;

	public HtmlImporter(Book book) {
		this.book = book;
	}

	public static boolean isHtmlFile(String path) {
		String name = path.toLowerCase(Locale.ROOT);
		return name.endsWith(".html") || name.endsWith(".htm") || name.endsWith(".xhtml");
	}

	public void importFile(String path, AudioSource source) {
		String html;
		try {
			html = FileUtil.readText(new FileInputStream(getFile(path, source)));
		}
		catch (IOException e) {
			return;
		}
		Matcher body = BODY.matcher(html);
		// Without a body element the whole file is scanned, so blocks in the head would be read as
		// well.
		String content = body.find() ? body.group(1) : html;

		Entry last = book.getLastPage();
		// If the last page is number 3, the new page is number 4.
		Entry page = book.getOrCreatePage((last != null) ? last.getNumber() + 1 : 1);
		Matcher block = BLOCK.matcher(content);
		while (block.find()) {
			String text = toText(block.group(2));
			if (StringUtil.isNotEmpty(text)) {
				// The tag's case is ignored, so "H2" also gives an "s" field.
				String type = block.group(1).toLowerCase(Locale.ROOT).startsWith("h") ? "s" : "p";
				page.addFieldEntry(new Field(type, text));
			}
		}
	}

	// A relative path is looked up in the folder of a local media source
	private static File getFile(String path, AudioSource source) {
		File file = new File(path);
		// A base URL that contains "://" is not a folder. In that case, as with no source, the
		// path is resolved against the working directory.
		if (!file.isAbsolute() && (source != null) && StringUtil.isNotEmpty(source.getBaseUrl()) && !source.getBaseUrl().contains("://"))
			file = new File(source.getBaseUrl(), path);
		return file;
	}

	private static String toText(String markup) {
		String text = markup.replaceAll("<[^>]*>", "").replaceAll("\\s+", " ");
		// "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;" and not "<".
		text = text.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
		return text.trim();
	}
}
