package org.renvaren.app.lib.publication;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.renvaren.app.lib.TestApp;
import org.renvaren.app.lib.publication.format.sfm.SfmImporter;

// The phrase search over the verse texts of the current collection (the books read as the app reads them)
public class PhraseSearchTest {
	/**
	 * Imports the given SFM text into MAT and MRK of collection C01; every other book stays as the
	 * test app loaded it.
	 */
	private static Publication load(String matthew, String mark) throws Exception {
		Publication app = TestApp.load();
		BookCollection c01 = app.findBookCollectionById("C01");
		new SfmImporter(c01.findBook("MAT"), app.getProject().getStyleRegistry()).importText(matthew);
		new SfmImporter(c01.findBook("MRK"), app.getProject().getStyleRegistry()).importText(mark);
		return app;
	}

	/**
	 * Each hit becomes "reference text", where the text carries the <b> marks and HTML escaping,
	 * e.g. "MAT.1.2 <b>To the</b> town.".
	 */
	private static List<String> search(Publication app, String phrase, boolean wholeWords, boolean accents) {
		List<String> hits = new ArrayList<>();
		for (Note note : new PhraseSearch(phrase, wholeWords, accents).search(app, app.findBookCollectionById("C01")))
			hits.add(note.getReference().toReferenceString() + " " + note.getText());
		return hits;
	}

	// Any case and spacing; character markers and a glossary word's "|keyword" stripped, the text after a note still in
	// its verse (the note not); headings are no verse text; every match of a verse marked, the text escaped
	@Test
	public void findsThePhraseInTheVersesOfEveryBookAndMarksEachMatch() throws Exception {
		// The heading "To the hills" and the note "to the note" both hold the phrase, yet neither
		// yields a hit; verse 3-4 keeps its range in the reference.
		Publication app = load("\\id MAT\n\\c 1\n\\s To the hills\n\\p\n\\v 1 Go to the <lake> & TO THE hill\\f + \\ft to the note\\f* to the end.\n"
				+ "\\v 2 \\wj To  the\\wj* \\w town|Towns\\w*.\n\\c 2\n\\p\n\\v 3-4 Onto the road.",
				"\\id MRK\n\\c 4\n\\p\n\\v 5 Back to the sea.\n\\v 6 None here.");
		assertEquals("[MAT.1.1 Go <b>to the</b> &lt;lake&gt; &amp; <b>TO THE</b> hill <b>to the</b> end., "
				+ "MAT.1.2 <b>To the</b> town., MAT.2.3-4 On<b>to the</b> road., MRK.4.5 Back <b>to the</b> sea.]",
				search(app, " to  the ", false, false).toString());

		// whole words: the match in "Onto" is no hit
		assertEquals(3, search(app, "to the", true, false).size());
		// a glossary word's keyword is not in the text
		assertEquals(0, search(app, "towns", true, false).size());
		// an empty phrase: no results, and the results before are gone
		assertEquals(0, search(app, " ", false, false).size());
		// A search also replaces the app's stored results, so an empty phrase leaves none from the
		// search before.
		assertEquals(0, app.getSearchResults().size());
	}

	// Without matching accents, the phrase matches with or without them; with, a letter without its accent is
	// no match (not even at the start of a longer word)
	@Test
	public void accentsCountOnlyWhenAskedFor() throws Exception {
		Publication app = load("\\id MAT\n\\c 1\n\\p\n\\v 1 Le café est près du cafetier.", "\\id MRK\n");
		// Without accents, "CAFE" matches both the accented "café" and the plain start of
		// "cafetier".
		assertEquals("[MAT.1.1 Le <b>café</b> est près du <b>cafe</b>tier.]", search(app, "CAFE", false, false).toString());
		assertEquals("[MAT.1.1 Le café est près du <b>cafe</b>tier.]", search(app, "cafe", false, true).toString());
		assertEquals("[MAT.1.1 Le <b>café</b> est près du cafetier.]", search(app, "cafe", true, false).toString());
		// The phrase writes the accent as a combining mark after "e" and still finds "café".
		assertEquals("[MAT.1.1 Le <b>café</b> est près du cafetier.]", search(app, "cafe\u0301", true, true).toString());
		// With whole words and accents, plain "cafe" is neither "café" nor a whole word in
		// "cafetier".
		assertEquals(0, search(app, "cafe", true, true).size());
	}
}
