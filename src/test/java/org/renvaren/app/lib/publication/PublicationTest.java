/*
 * Tests navigation, reference formatting and the settings page of a Publication loaded through
 * TestApp.load. The navigation test fills two books with chapters through addChapters, then walks
 * forward and back across chapter and book borders. The formatting tests cover left-to-right and
 * right-to-left collections, a book missing from the collection, and a custom chapter-verse
 * separator. The settings test reads the list built from the features and checks that it shrinks
 * when the app type changes.
 */
package org.renvaren.app.lib.publication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.renvaren.app.lib.TestApp;
import org.renvaren.app.lib.common.lang.LanguageInfo;

public class PublicationTest {
	// Chapters 1..n with a verse each, as the book loader makes them
	static void addChapters(Book book, int n) {
		for (int c = 1; c <= n; c++) {
			Entry page = book.getOrCreatePage(c);
			// Each page gets a c field with the chapter number as its value and empty text,
			// followed by one v field for verse 1.
			page.addField("c", Integer.toString(c), "");
			page.addField("v", "1", "Verse one of chapter " + c);
		}
	}

	@Test
	public void findNextAndPreviousGoAcrossChaptersAndBooks() throws Exception {
		Publication app = TestApp.load();
		BookCollection c01 = app.findBookCollectionById("C01");
		Book mat = c01.findBook("MAT");
		Book mrk = c01.findBook("MRK");
		addChapters(mat, 2);
		addChapters(mrk, 2);
		// Gives Mark an introduction with one paragraph; moving back from that introduction is
		// expected to reach a page in the book before it.
		mrk.getIntroduction().addFieldEntry(new Field("ip", "About Mark"));
		Entry intro = mrk.getIntroduction();

		assertNotNull(app.findNext(c01, mat, mat.getPageByNumber(1)));
		assertNotNull(app.findNext(c01, mat, mat.getPageByNumber(2)));
		assertNotNull(app.findPrevious(c01, mrk, intro));
		// The first chapter of the first book has nothing before it, so findPrevious gives null.
		assertNull(app.findPrevious(c01, mat, mat.getPageByNumber(1)));
		// Mark has an introduction and two chapters, and the count of 2 shows that the
		// introduction is not counted.
		assertEquals(2, app.countPages(mrk));
	}

	@Test
	public void formatReference() throws Exception {
		Publication app = TestApp.load();
		BookCollection c01 = app.findBookCollectionById("C01");
		assertEquals("Matthew 5:3-7", app.formatReference(c01, new ScriptureRef("MAT", 5, "3-7")));
		// Chapter 0 stands for the introduction.
		assertEquals("Matthew Introduction", app.formatReference(c01, new ScriptureRef("MAT.0")));
		ScriptureRef span = new ScriptureRef("MAT.1-2");
		span.setEndVerse("4");
		// A span over chapters joins them with an em dash, written as an HTML entity, and puts the
		// end verse after the end chapter: chapter 1 to chapter 2 verse 4.
		assertEquals("Matthew 1&#8212;2:4", app.formatReference(c01, span));
		// A book that the collection does not have keeps its id as its name.
		assertEquals("XYZ 1:1", app.formatReference(c01, new ScriptureRef("XYZ.1.1")));
		// Setting the separator in the collection metadata replaces the colon in references
		// formatted after this call.
		c01.getMetadata().setAttribute("ref-chapter-verse-separator", ".");
		assertEquals("Matthew 5.3", app.formatReference(c01, new ScriptureRef("MAT.5.3")));
	}

	// An RTL collection: Arabic-Indic digits, a leading space and RLM marks around the separators,
	// but no marks when the book name is Latin.
	@Test
	public void formatReferenceInRightToLeftCollection() throws Exception {
		Publication app = TestApp.load();
		BookCollection c02 = app.findBookCollectionById("C02");
		assertEquals(" \u0645\u062A\u0649 \u0665\u200F:\u0663\u200F-\u0667",
				app.formatReference(c02, new ScriptureRef("MAT 5:3-7")));
		// For a book the collection does not have, the Latin id is used, the digits are still
		// localized, and no leading space or RLM marks are added.
		assertEquals("XYZ \u0662:\u0661", app.formatReference(c02, new ScriptureRef("XYZ.2.1")));
		ScriptureRef span = new ScriptureRef("MRK.1-2");
		span.setEndVerse("3");
		// In a span, the em dash between chapters gets no RLM mark; only the colon before the end
		// verse does.
		assertEquals(" \u0645\u0631\u0642\u0633 \u0661&#8212;\u0662\u200F:\u0663", app.formatReference(c02, span));
	}

	private static List<String> keys(List<LanguageInfo> settings) {
		List<String> keys = new ArrayList<String>();
		for (LanguageInfo s : settings)
			keys.add(s.getKey());
		return keys;
	}

	@Test
	public void buildsTheSettingsPageFromTheFeatures() throws Exception {
		Publication app = TestApp.load();
		List<LanguageInfo> settings = app.getSettings();
		assertEquals(Arrays.asList("verse-numbers", "verse-layout", "red-letters", "glossary-words", "audio-speed",
				"audio-goto-next-chapter", "book-selection", "verse-selection", "book-swipe-between-books",
				"book-group-titles", "book-show-glossary", "app-layout-direction"), keys(settings));
		// Index 1 is verse-layout in the list above; its title and entries are localization keys.
		LanguageInfo layout = settings.get(1);
		assertEquals("Settings_Verse_Layout", layout.getTitle());
		assertEquals("paragraphs", layout.getDefaultValue());
		// Setting a value changes getEntry to the label key of the chosen value.
		layout.setValue("one-per-line");
		assertEquals("Settings_Verse_Layout_One_Per_Line", layout.getEntry());
		// Index 6 is book-selection, whose default grid matches the book-select feature value.
		assertEquals("grid", settings.get(6).getDefaultValue());
		assertEquals("true", settings.get(0).getDefaultValue());

		// Bible-only settings go when the app is not a Bible
		app.getConfig().setFeature("app-type", "songs");
		settings.clear();
		assertEquals(Arrays.asList("audio-speed", "audio-goto-next-chapter", "book-swipe-between-books",
				"book-group-titles", "book-show-glossary", "app-layout-direction"), keys(app.getSettings()));
		// After the change, the first setting is audio-speed, which offers eight values.
		assertEquals(8, app.getSettings().get(0).getEntryValues().length);
	}
}
