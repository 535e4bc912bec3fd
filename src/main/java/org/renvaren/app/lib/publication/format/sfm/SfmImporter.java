/*
 * Reads text in backslash markers into a book's pages and header in one pass. The constructor
 * first merges this reader's marker flags into the registry. importText collects the text between
 * markers. \id, \c, \v, \f, \fe and \fig are handled at once. Closing, "+" and character-style
 * markers stay in the text, and any other marker starts a new field. flush stores the pending
 * field: as a meta entry of the book if the registry gives its marker a META flag, otherwise on a
 * page. The fields page, current, type, value and text keep their state between markers and across
 * importText calls, so one instance should read one book in order.
 */
package org.renvaren.app.lib.publication.format.sfm;

import java.util.EnumSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.styles.css.StyleType;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.project.styles.ExtraFlag;
import org.renvaren.app.lib.project.styles.StyleEntry;
import org.renvaren.app.lib.project.styles.StyleRegistry;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.Entry;
import org.renvaren.app.lib.publication.Field;

// Reads a book's text in USFM-style markers into its pages: \c n starts page n, \v n a field "v" of value n;
// header and introduction markers go to Book.addMetaEntry, notes and images become fields "f" and "fig".
public class SfmImporter {
	/**
	 * Group 1 is the name, with "+" for a nested marker, and group 2 is the closing "*". For
	 * example, "\+wj*" gives "+wj" and "*".
	 */
	private static final Pattern MARKER = Pattern.compile("\\\\(\\+?[A-Za-z0-9]+)(\\*?)");
	/**
	 * Skips any whitespace and takes the next run of non-space characters. It can match an empty
	 * string, so lookingAt always succeeds.
	 */
	private static final Pattern WORD = Pattern.compile("\\s*(\\S*)");
	private static final Pattern SRC = Pattern.compile("src=\"([^\"]*)\"");
	/**
	 * These flags send a field to Book.addMetaEntry instead of onto a page.
	 */
	private static final EnumSet<ExtraFlag> META = EnumSet.of(ExtraFlag.COMMENT, ExtraFlag.INTRODUCTION,
			ExtraFlag.BOOK_HEADER, ExtraFlag.MAJOR_TITLE);

	private Book book;
	private StyleRegistry registry;
	/**
	 * Set by \c. It stays null until then, and getPage makes it page 1 if text comes first.
	 */
	private Entry page = null;
	/**
	 * Where notes, figures and verse continuations go: normally page, but after an introduction
	 * field it is the last page or the book's introduction.
	 */
	private Entry current = null;
	/**
	 * The marker of the pending field, or null when nothing is pending.
	 */
	private String type = null;
	/**
	 * The verse number of a pending "v" field, otherwise "".
	 */
	private String value = "";
	private StringBuilder text = new StringBuilder();

	public SfmImporter(Book book, StyleRegistry registry) {
		this.book = book;
		this.registry = registry;
		registerStyles(registry);
	}

	// The markers this reader knows, with their flags; a marker the project has registered gets the flags it lacks
	private static void registerStyles(StyleRegistry registry) {
		StyleType para = StyleType.PARAGRAPH_STYLE;
		register(registry, "ide rem usfm sts", StyleType.NONE, EnumSet.of(ExtraFlag.COMMENT));
		register(registry, "h toc1 toc2 toc3", para, EnumSet.of(ExtraFlag.BOOK_HEADER));
		register(registry, "mt mt1 mt2 mt3", para, EnumSet.of(ExtraFlag.MAJOR_TITLE));
		register(registry, "imt imt1 imt2 is is1 is2", para, EnumSet.of(ExtraFlag.INTRODUCTION, ExtraFlag.SECTION_HEADING, ExtraFlag.PARAGRAPH));
		register(registry, "ip ipi im imi iq iq1 iq2 io io1 io2 iot ili ie", para, EnumSet.of(ExtraFlag.INTRODUCTION, ExtraFlag.PARAGRAPH));
		register(registry, "s s1 s2 s3 ms ms1 mr r", para, EnumSet.of(ExtraFlag.SECTION_HEADING, ExtraFlag.PARAGRAPH));
		register(registry, "p m pi pi1 pc nb b d q q1 q2 q3 li li1", para, EnumSet.of(ExtraFlag.PARAGRAPH));
		register(registry, "k wj add nd bk qs sc em it bd w", StyleType.CHARACTER_STYLE, EnumSet.of(ExtraFlag.CHARACTER_STYLING, ExtraFlag.INLINE));
	}

	private static void register(StyleRegistry registry, String names, StyleType styleType, EnumSet<ExtraFlag> flags) {
		for (String name : names.split(" ")) {
			StyleEntry entry = registry.getOrAddStyle(name, styleType);
			EnumSet<ExtraFlag> all = EnumSet.copyOf(flags);
			all.addAll(entry.getFlags());
			entry.setFlags(all);
		}
	}

	public void importText(String sfm) {
		Matcher m = MARKER.matcher(sfm);
		int pos = 0;
		// Searching from pos skips anything an earlier branch has consumed past the marker, such
		// as the id line, the number, or a note body.
		while (m.find(pos)) {
			text.append(sfm, pos, m.start());
			String tag = m.group(1);
			pos = m.end();
			boolean closing = !m.group(2).isEmpty();
			if (!closing && tag.equals("id")) {
				flush();
				int end = sfm.indexOf('\n', pos);
				end = (end < 0) ? sfm.length() : end;
				// The rest of the line is kept, trimmed: "\id GEN Genesis" stores "GEN Genesis".
				book.addMetaEntry("id", EnumSet.noneOf(ExtraFlag.class), sfm.substring(pos, end).trim());
				pos = end;
			} else if (!closing && (tag.equals("c") || tag.equals("v"))) {
				flush();
				Matcher word = WORD.matcher(sfm);
				word.region(pos, sfm.length()).lookingAt();
				pos = word.end();
				if (tag.equals("c")) {
					// "\c 3" starts, or reopens, page 3 and makes it current.
					page = book.getOrCreatePage(StringUtil.parseFirstInt(word.group(1)));
					current = page;
				} else {
					type = "v";
					// The number is kept until the next flush. The text after it becomes this
					// verse's text.
					value = word.group(1);
				}
			} else if (!closing && (tag.equals("f") || tag.equals("fe") || tag.equals("fig"))) {
				String endMarker = "\\" + tag + "*";
				int end = sfm.indexOf(endMarker, pos);
				// With no end marker the note runs to the end of the input. The min call keeps pos
				// within the string.
				end = (end < 0) ? sfm.length() : end;
				String content = sfm.substring(pos, end);
				pos = Math.min(sfm.length(), end + endMarker.length());
				if (tag.equals("fig"))
					addFigure(content);
				else
					addNote(content);
			} else if (closing || tag.startsWith("+") || registry.hasFlag(tag, ExtraFlag.CHARACTER_STYLING)) {
				// These markers stay in the field text; PhraseSearch strips them when searching.
				text.append(m.group());
			} else {
				// An unregistered marker also lands here and becomes a field of its own type.
				flush();
				type = tag;
			}
		}
		text.append(sfm.substring(pos));
		flush();
	}

	// Ends the field being read: into the book's header or introduction, or onto the page
	private void flush() {
		String content = StringUtil.clean(text.toString()).trim();
		text.setLength(0);
		// A "v" continuation with no number and no text is dropped, for example when a note is
		// followed only by the next marker.
		if (type == null || (type.equals("v") && value.isEmpty() && content.isEmpty())) {
			type = null;
			return;
		}
		EnumSet<ExtraFlag> flags = EnumSet.noneOf(ExtraFlag.class);
		for (ExtraFlag flag : META) {
			if (registry.hasFlag(type, flag))
				flags.add(flag);
		}
		if (!flags.isEmpty()) {
			book.addMetaEntry(type, flags, content);
			if (flags.contains(ExtraFlag.INTRODUCTION))
				current = book.hasPages() ? book.getLastPage() : book.getIntroduction();
			if (type.equals("h")) {
				book.setHeaderText(content);
				if (StringUtil.isEmpty(book.getSubtitle()))
					book.setSubtitle(content);
			}
		} else if (type.equals("v") && value.isEmpty()) {
			// A continuation goes to current, so text after a note stays where the note was put.
			getCurrent().addFieldEntry(new Field(type, value, content));
		} else {
			getPage().addFieldEntry(new Field(type, value, content));
			// After a regular field, notes go to the chapter page again.
			current = page;
		}
		type = null;
		value = "";
	}

	private Entry getPage() {
		if (page == null)
			page = book.getOrCreatePage(1);
		return page;
	}

	private Entry getCurrent() {
		return (current != null) ? current : getPage();
	}

	// A note or image inside the text: the text after it goes on in a field "v" without value
	private void addInline(Field field) {
		getCurrent().addFieldEntry(field);
		type = "v";
		value = "";
	}

	private void addNote(String content) {
		Matcher word = WORD.matcher(content);
		word.region(0, content.length()).lookingAt();
		String caller = word.group(1);
		// Inner markers such as \fr or \ft become spaces before cleaning.
		String note = StringUtil.clean(content.substring(word.end()).replaceAll("\\\\\\+?[A-Za-z0-9]+\\*?", " ")).trim();
		// Stores the text before the note first, so that text comes ahead of the note field.
		flush();
		int index = getCurrent().getDetails().addMainNote(note, book);
		if (caller.equals("+"))
			caller = String.valueOf((char) ('a' + index % 26));
		else if (caller.equals("-"))
			caller = "";
		addInline(new Field("f", Integer.toString(index), caller));
	}

	private void addFigure(String content) {
		// The limit of -1 keeps empty trailing parts, so the part count matches the bars written.
		String[] parts = content.split("\\|", -1);
		String file = "";
		if (parts.length > 1) {
			Matcher src = SRC.matcher(parts[1]);
			file = src.find() ? src.group(1) : parts[1].trim();
		}
		// With six or more parts the sixth is the caption. For example, "d|a.jpg|col|||Cap" gives
		// the file "a.jpg" and the caption "Cap". With fewer parts the first part is used.
		String caption = (parts.length > 5) ? parts[5] : parts[0];
		flush();
		addInline(new Field("fig", file, StringUtil.clean(caption).trim()));
	}
}
