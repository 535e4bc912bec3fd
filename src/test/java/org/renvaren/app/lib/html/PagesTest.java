/*
 * Tests of the HTML page generators against the app definition the app ships, loaded through
 * TestApp.load. Each test builds a page generator, generates HTML and checks substrings with
 * assertContains. Some tests then change the config (theme, features, attributes) and generate
 * again, to show the output follows the current settings.
 */
package org.renvaren.app.lib.html;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.renvaren.app.lib.TestApp;
import org.renvaren.app.lib.common.html.OutputType;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.Entry;
import org.renvaren.app.lib.publication.Field;
import org.renvaren.app.lib.publication.Note;
import org.renvaren.app.lib.publication.Publication;
import org.renvaren.app.lib.publication.ScriptureRef;
import org.renvaren.app.lib.scripture.contents.ContentsItem;
import org.renvaren.app.lib.scripture.contents.ContentsScreen;

public class PagesTest {
	/**
	 * The failure message includes the whole HTML, so a missing part can be seen in its context.
	 */
	private static void assertContains(String html, String... parts) {
		for (String part : parts)
			assertTrue("missing: " + part + "\nin:\n" + html, html.contains(part));
	}

	@Test
	public void contentsPage() throws Exception {
		Publication app = TestApp.load();
		ContentsScreen screen = new ContentsScreen();
		screen.getTitles().setText("default", "Contents");
		ContentsItem sermon = new ContentsItem();
		sermon.setId("sermon");
		sermon.setReference(new ScriptureRef("MAT.5.3"));
		sermon.setImageFilename("hill.png");
		// The "~" in the title comes out as &nbsp; in the page.
		sermon.getTitles().setText("default", "Sermon~on the Mount");
		sermon.getSubtitles().setText("fr", "Le sermon");
		ContentsItem songs = new ContentsItem();
		songs.setId("songs");
		songs.getTitles().setText("default", "Songs");
		// Items are linked as I-0 and I-1 by their position. The item with a reference gets the
		// contents-link-ref class, and the one without gets contents-link-screen.
		screen.getItems().addAll(Arrays.asList(sermon, songs));

		ContentsPage page = new ContentsPage(app, OutputType.APP);
		// The image is looked up as "hill.png" but is served as the listed file
		// "C01-MAT-hill.png".
		page.setFileNames(Arrays.asList("C01-MAT-hill.png"));
		String html = page.generateContents(screen);
		assertContains(html, "<title>Contents - Contents</title>",
				"body.contents { color: #000000; background-color: #FFFFFF; }",
				"<body class=\"contents\">",
				"<a href=\"I-0\" class=\"contents-link contents-link-ref\" onclick=\"javascript:this.style.background='#E0E0E0';\">",
				"<img class=\"contents-image\" src=\"file:///android_asset/C01-MAT-hill.png\"/>",
				"<div class=\"contents-title\">Sermon&nbsp;on the Mount</div>",
				"<div class=\"contents-subtitle\">Le sermon</div>",
				"<div class=\"contents-ref\">Matthew 5:3</div>",
				"<a href=\"I-1\" class=\"contents-link contents-link-screen\"",
				"<div class=\"contents-title\">Songs</div>");
		assertFalse(html.contains("ui.menu"));

		app.getContents().getAttributes().setAttribute("show-references", "false");
		app.getConfig().setCurrentTheme("Dark");
		// The same page object, generated again, reflects the changed attribute and theme: no
		// reference lines, and the Dark highlight and body colours.
		html = page.generateContents(screen);
		assertFalse(html.contains("contents-ref"));
		assertContains(html, "this.style.background='#404040'", "body.contents { color: #E0E0E0;");
	}

	// A glossary word may name its entry after "|": the link goes to that keyword
	@Test
	public void glossaryWordWithItsKeyword() throws Exception {
		Publication app = TestApp.load();
		BookCollection c01 = app.findBookCollectionById("C01");
		Entry page = new Entry(1, 1);
		// In "\w lakes|Lake\w*", the text before "|" is shown as the link text, and the keyword
		// after it forms the target G-Lake.
		page.addFieldEntry(new Field("v", "1", "by the \\w lakes|Lake\\w* shore"));
		assertContains(new HtmlBookBuilder(app).buildPage(c01, c01.findBook("MAT"), page, 0),
				"by the <a class=\"w\" href=\"G-Lake\">lakes</a> shore");
	}

	@Test
	public void searchPage() throws Exception {
		Publication app = TestApp.load();
		BookCollection c01 = app.findBookCollectionById("C01");
		String html = new SearchPage(app).generateSearchPage(c01);
		assertContains(html, "input.search-input { width: 100%;",
				"background-color: #FFFFFF; text-align: left; color: #000000; font-size: 16px; font-family: sans-serif; }",
				"<div class='search-button' onClick='onSearchClick()'>Search</div>",
				"<img id=\"chk-whole-words\" src=\"ic_checkbox_outline_24_black.png\" />",
				"Match whole words", "<img id=\"chk-accents\"");

		// The accents checkbox is hidden, whole words is checked by default, layout direction "1"
		// right-aligns the text, and Dark uses white icons.
		app.getConfig().setFeature("search-accents-show", "false");
		app.getConfig().setFeature("search-whole-words-default", "true");
		app.getConfig().setFeature("layout-direction", "1");
		app.getConfig().setCurrentTheme("Dark");
		html = new SearchPage(app).generateSearchPage(c01);
		assertContains(html, "src=\"ic_checkbox_24_white.png\"", "background-color: #121212; text-align: right;");
		assertFalse(html.contains("chk-accents"));
	}

	@Test
	public void searchResultsPage() throws Exception {
		Publication app = TestApp.load();
		app.resetSearchResults();
		// Results are Notes holding a reference and context text. Their links are R-<index> in
		// list order.
		app.getSearchResults().add(new Note(new ScriptureRef("MAT.5.3"), "Blessed are the poor"));
		app.getSearchResults().add(new Note(new ScriptureRef("MRK.1.1"), "The beginning"));
		String html = new SearchPage(app).generateResultsPage(app.findBookCollectionById("C01"));
		assertContains(html, "<body class=\"search-results\">",
				"div.search-result-reference { color: #1565C0; font-weight: bold; }",
				"div.search-result-reference.bc-C02 { font-family: sans-serif; direction: rtl; text-align: right; }",
				"<a class=\"search-result-link\" href=\"R-0\"><div class=\"search-result-block\">"
						+ "<div class=\"search-result-reference bc-C01\">Matthew 5:3</div>"
						+ "<div class=\"search-result-context bc-C01 bk-MAT\">Blessed are the poor</div></div></a>",
				"href=\"R-1\"", "Mark 1:1");
	}

	@Test
	public void downloadsPageListsTheAudioOfTheBook() throws Exception {
		Publication app = TestApp.load();
		String html = new DownloadsPage(app).generateDownloads(app.findBookCollectionById("C01").findBook("MAT"));
		// MAT's chapter gets an audio player and a Download link. MRK produces no audio element.
		assertContains(html, "<body class=\"downloads\">",
				"<div class=\"audio\">\n<audio controls preload=\"none\"><source src=\"C01-40-MAT-01.mp3\"></audio>\n"
						+ "<a class=\"audio-download\" href=\"I-1\">Download</a>\n</div>",
				"div.annotation-item-text.bc-C01 { font-family: sans-serif; direction: ltr; text-align: left; }",
				".dropdown { float: right;", "font-family: system;", "function onClickItem(e)");
		assertFalse(new DownloadsPage(app).generateDownloads(app.findBookCollectionById("C01").findBook("MRK")).contains("<audio"));
	}
}
