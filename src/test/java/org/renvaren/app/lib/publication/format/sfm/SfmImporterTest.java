/*
 * Tests SfmImporter, which reads SFM text into a Book. It fills in the book id, header, the
 * introduction fields before the first chapter, and one page per chapter. Each page holds the
 * fields for headings, paragraphs, verses, notes and figures. The StyleRegistry passed in decides
 * how markers such as s are treated, so a test registers what it needs before importing.
 */
package org.renvaren.app.lib.publication.format.sfm;

import static org.junit.Assert.assertEquals;

import java.util.EnumSet;

import org.junit.Test;
import org.renvaren.app.lib.common.styles.css.StyleType;
import org.renvaren.app.lib.project.styles.ExtraFlag;
import org.renvaren.app.lib.project.styles.StyleRegistry;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.Entry;
import org.renvaren.app.lib.publication.Field;

public class SfmImporterTest {
	/**
	 * Writes each field as type:value:text| so that a whole page can be compared as one string.
	 */
	private static String fields(Entry page) {
		StringBuilder sb = new StringBuilder();
		for (Field field : page.getFields())
			sb.append(field.getType()).append(':').append(field.getValue()).append(':').append(field.getText()).append('|');
		return sb.toString();
	}

	@Test
	public void readsIntroductionChaptersVersesHeadingsNotesAndImages() {
		StyleRegistry registry = new StyleRegistry();
		// the app definition's "div.s" rule registers s as a plain paragraph
		registry.addStyle("s", StyleType.PARAGRAPH_STYLE, EnumSet.of(ExtraFlag.PARAGRAPH));
		Book book = new Book();
		new SfmImporter(book, registry).importText("\\id MAT test\n\\h Matthew\n\\is Intro\n\\ip About\n the book.\n"
				+ "\\c 1\n\\s One\n\\p\n\\v 1 First \\k word\\k*.\n\\v 2 Second\\f + \\fr 1.2 \\ft A  note.\\f* goes on.\n"
				+ "\\s Two\n\\p\n\\v 3 Third.\n\\fig Lake|src=\"lake.png\" size=\"col\"\\fig*\n\\c 2\n\\q1\n\\v 1 Again.");

		assertEquals("MAT", book.getBookId());
		assertEquals("Matthew", book.getSubtitle());
		// The line break inside the ip paragraph is joined into a single space.
		assertEquals("is::Intro|ip::About the book.|", fields(book.getIntroduction()));
		assertEquals(2, book.getPages().size());
		Entry first = book.getPageByNumber(1);
		// The \k marker stays in the verse text. In the page, the footnote becomes an f field with
		// value 0, and the text after it becomes its own v field with an empty value. The figure's
		// src becomes the value and its caption the text.
		assertEquals("s::One|p::|v:1:First \\k word\\k*.|v:2:Second|f:0:a|v::goes on.|s::Two|p::|v:3:Third.|fig:lake.png:Lake|",
				fields(first));
		// The note text keeps its reference and collapses the double space into one.
		assertEquals("1.2 A note.", first.getDetails().getMainNote(0).getText());
		assertEquals("q1::|v:1:Again.|", fields(book.getPageByNumber(2)));
		// the heading between verses 2 and 3 ends the section of verse 1
		assertEquals("2", first.findLastVerseOfSection("1", registry));
	}

	@Test
	public void textBeforeTheFirstChapterThatIsNoIntroductionGoesToPageOne() {
		Book book = new Book();
		// There is no is or ip marker here, so the paragraph goes to page 1 and not to an
		// introduction.
		new SfmImporter(book, new StyleRegistry()).importText("\\id GLO\n\\p \\k Lake\\k* Water.\n");
		assertEquals("p::\\k Lake\\k* Water.|", fields(book.getPageByNumber(1)));
		assertEquals(false, book.hasIntroduction());
	}
}
