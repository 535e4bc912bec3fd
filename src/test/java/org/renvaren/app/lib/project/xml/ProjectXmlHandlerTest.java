/*
 * Checks how an app definition is read into a Publication and its Project config. One test loads
 * the shipped definition through TestApp.load and checks its collections, books, layouts,
 * features, styles, audio and texts. The other parses a small inline definition through
 * TestApp.parse. It pins down where each element lands, judged by its parent, and what is moved
 * once the document ends. Both tests read everything through the Publication's getters and the
 * Project from getConfig, so the loader must have finished before any assertion.
 */
package org.renvaren.app.lib.project.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.renvaren.app.lib.TestApp;
import org.renvaren.app.lib.common.css.StyleRule;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.html.LayoutMode;
import org.renvaren.app.lib.project.styles.ExtraFlag;
import org.renvaren.app.lib.publication.AudioChapter;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.Publication;
import org.renvaren.app.lib.scripture.config.Project;

public class ProjectXmlHandlerTest {
	/**
	 * Maps a mixed list of books and collections to their ids so that order can be compared as one
	 * list of strings; any item that is not a Book is cast to BookCollection.
	 */
	private static List<String> ids(List<?> items) {
		List<String> ids = new ArrayList<String>();
		for (Object item : items)
			ids.add(item instanceof Book ? ((Book) item).getBookId() : ((BookCollection) item).getId());
		return ids;
	}

	@Test
	public void loadsTheShippedAppDefinition() throws Exception {
		// The expected names and numbers below follow the content of the definition that
		// TestApp.load reads, so changing that definition means changing them here.
		Publication app = TestApp.load();
		Project project = app.getConfig();

		// collections and books
		assertEquals(Arrays.asList("C01", "C02"), ids(app.getBookCollections()));
		BookCollection c01 = app.findBookCollectionById("C01");
		BookCollection c02 = app.findBookCollectionById("C02");
		assertEquals("English", c01.getPrimaryText().getDefault());
		assertEquals(Arrays.asList("MAT", "MRK", "SNG", "GLO"), ids(c01.getBooks()));
		Book mat = c01.findBook("MAT");
		assertEquals("Matthew", mat.getName());
		assertEquals("Mt", mat.getAbbreviation());
		assertEquals("C01-40-MAT.sfm", mat.getFilename());
		assertEquals(2, mat.getChapterCount());
		assertTrue(c01.findBook("SNG").isSongBookType());
		assertTrue(c01.hasGlossary());
		assertFalse(c01.isRightToLeft());
		assertTrue(c02.isRightToLeft());

		// layouts
		assertEquals(LayoutMode.SINGLE_PANE, project.getLayoutMode());
		// The selected collections are recomputed only by applyLayoutSelection, so it is called
		// again after setLayoutMode: single pane selects just C01, two-pane selects C01 and C02.
		app.applyLayoutSelection();
		assertEquals(Arrays.asList("C01"), ids(app.getSelectedBookCollections()));
		project.setLayoutMode(LayoutMode.TWO_PANE);
		app.applyLayoutSelection();
		assertEquals(Arrays.asList("C01", "C02"), ids(app.getSelectedBookCollections()));

		// features, themes, text sizes
		assertTrue(project.isFeatureEnabled("book-swipe-between-books"));
		assertFalse(project.isFeatureEnabled("hide-empty-chapters"));
		assertEquals("grid", project.getFeatures().getValue("book-select"));
		assertEquals(3, project.getThemes().size());
		assertEquals("Normal", project.getCurrentTheme());
		assertEquals(14, project.getMinTextSize());
		assertEquals(36, project.getMaxTextSize());

		// styles: colour names per theme, the app font put into the UI rules of the app and of each collection
		assertEquals("18px", project.getStyleSheet().getRule("body").getProperty("font-size"));
		// The three-argument form reads the property for the named theme, and the two-argument
		// form below uses the current theme, Normal here, which gives a different colour for the
		// same rule.
		assertEquals("#90CAF9", project.getStyleProperty("div.s", "color", "Dark"));
		assertEquals("#1565C0", project.getStyleProperty("div.s", "color"));
		assertEquals("sans-serif", project.getStyleSheet().getRule("ui.selector.book").getProperty("font-family"));
		// The collection's own style sheet is expected to hold the app font family as well, next
		// to its colour value.
		StyleRule songTitle = c02.getDefaultStyle().getStyleSheet().getRule("ui.song.title");
		assertEquals("sans-serif", songTitle.getProperty("font-family"));
		assertEquals("TextColor", songTitle.getProperty("color"));
		assertTrue(project.getStyleRegistry().hasFlag("v", ExtraFlag.CHARACTER_STYLING));
		assertTrue(project.getStyleRegistry().hasFlag("p", ExtraFlag.PARAGRAPH));

		// audio
		AudioChapter audio = mat.getSectionByNumber(1);
		assertEquals("C01-40-MAT-01.mp3", audio.getMainTrack().getFilename());
		assertEquals("s1", audio.getMainTrack().getSource());
		assertTrue(audio.hasAudio());
		assertNull(mat.getSectionByNumber(2));
		assertEquals("http://localhost/audio", project.getAudioSources().getDefaultSource().getBaseUrl());

		// texts
		assertEquals("Sample text, copyright 2024 Renvaren.", app.resolveText("copyright-text"));
		// A key with a ":C01" suffix resolves the text for that collection.
		assertEquals("Licensed under Creative Commons Attribution 4.0.", app.resolveText("license-text:C01"));
		assertEquals("OK", Localizer.INSTANCE.translate("Button_OK"));
		assertEquals("contents.xml", app.getContents().getFilename());
	}

	// The same element goes elsewhere by its parent (name, filename, style) or grandparent (feature).
	@Test
	public void elementsGoWhereTheirParentsSay() throws Exception {
		// The span.v rule is given a different value at app, collection and book level, so each
		// assertion shows which level a value ended up on.
		Publication app = TestApp.parse("<app-definition>"
				+ "<main><features><feature name='has-audio' value='yes'/>"
				+ "<feature name='ref-chapter-verse-separator' value='.'/></features></main>"
				+ "<style name='span.v'>color: blue; font-weight: bold;</style>"
				+ "<books id='C01'>"
				+ "<book-collection-name lang='fr'>Français</book-collection-name>"
				+ "<book-collection-abbrev>FR</book-collection-abbrev>"
				+ "<style name='span.v'>color: green; font-size: 60%;</style>"
				+ "<book id='MAT'><name>Matthieu</name>"
				+ "<additional-names><name>Mathieu</name></additional-names>"
				+ "<filename>MAT.sfm</filename>"
				+ "<features><feature name='show-border' value='no'/></features>"
				+ "<audio chapter='1' duration='1:30'><filename>MAT1.mp3</filename></audio>"
				+ "<footer lang='fr'>Texte <b>gras</b> et <a href='x.html'>lien</a>.</footer>"
				+ "<style name='span.v'>color: red;</style>"
				+ "</book></books>"
				+ "<layouts default='two-pane'><layout mode='two-pane'>"
				+ "<features><feature name='pane-sync' value='true'/></features>"
				+ "<layout-collection name='FR'/></layout></layouts>"
				+ "</app-definition>");
		Project project = app.getConfig();
		BookCollection c01 = app.findBookCollectionById("C01");
		Book mat = c01.findBook("MAT");

		assertEquals("Français", c01.getPrimaryText().getTitle("fr"));
		assertEquals("FR", c01.getDisplayName());
		assertEquals("Matthieu", mat.getName());
		assertEquals("MAT", c01.findBookIdByName("Mathieu"));
		assertEquals("MAT.sfm", mat.getFilename());
		assertEquals("MAT1.mp3", mat.getSectionByNumber(1).getMainTrack().getFilename());
		// The duration "1:30" is read as minutes and seconds in milliseconds: 1 × 60 + 30 = 90
		// seconds, 90000 ms.
		assertEquals(90000, mat.getSectionByNumber(1).getDuration());
		// The book-level show-border feature set to no is what turns the border off for this book.
		assertFalse(app.shouldShowBorder(mat, null));
		assertTrue(project.isFeatureEnabled("has-audio"));
		// A feature inside a layout belongs to that layout, not to the app.
		assertTrue(project.getLayouts().getLayout(LayoutMode.TWO_PANE).getFeatures().getBoolean("pane-sync"));

		// after the document: separators move to the first collection, layout names become collection ids
		assertEquals(".", c01.getMetadata().getValue("ref-chapter-verse-separator"));
		assertNull(project.getFeatures().getValue("ref-chapter-verse-separator"));
		// The layout-collection names the collection by its abbreviation FR, and after loading
		// this resolves to the collection with id C01.
		assertEquals("C01", project.getLayouts().getLayout(LayoutMode.TWO_PANE).getCollections().get(0).getId());

		// style lookup merges app -> collection -> book
		StyleRule rule = project.getStyle("span.v", c01, mat);
		assertEquals("red", rule.getProperty("color"));
		assertEquals("60%", rule.getProperty("font-size"));
		assertEquals("bold", rule.getProperty("font-weight"));
		assertEquals("green", project.getStyle("span.v", c01).getProperty("color"));
		assertEquals("blue", project.getStyle("span.v").getProperty("color"));
		// The merge does not write the collection's font-size back into the app's stored rule.
		assertNull(project.getStyleSheet().getRule("span.v").getProperty("font-size"));
	}
}
