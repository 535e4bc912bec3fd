/*
 * Tests how ScriptureRef parses reference strings and represents ranges, checked through the
 * getters for collection source, book, chapters and verses; -1 marks a chapter or verse that is
 * absent.
 */
package org.renvaren.app.lib.publication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ScriptureRefTest {
	/**
	 * Compares all six parsed parts at once; a null source means no collection was named.
	 */
	private static void assertRef(String source, String book, int c1, int c2, int v1, int v2, ScriptureRef ref) {
		assertEquals(source, ref.getSource());
		assertEquals(book, ref.getBook());
		assertEquals(c1, ref.getStartChapter());
		assertEquals(c2, ref.getEndChapter());
		assertEquals(v1, ref.getStartVerse());
		assertEquals(v2, ref.getEndVerse());
	}

	// Spaces, colons, "%20" and en dashes are all separators; "C|" or "C/" names the collection.
	@Test
	public void parsesReferencesInTheirSeveralForms() {
		assertRef(null, "MAT", 5, 5, 3, 7, new ScriptureRef("MAT 5:3\u20137"));
		assertRef("C02", "MRK", 2, 2, 4, -1, new ScriptureRef("C02|MRK.2.4"));
		assertRef("C01", "JHN", 3, 3, 16, -1, new ScriptureRef("C01/JHN%203:16"));
		assertRef(null, "MAT", 1, 2, -1, -1, new ScriptureRef("MAT.1-2"));
		assertRef(null, "1JN", -1, -1, -1, -1, new ScriptureRef("1JN"));
		// "--" gives an empty source and an empty book, while the empty string below leaves the
		// source null.
		assertRef("", "", -1, -1, -1, -1, new ScriptureRef("--"));
		assertRef(null, "", -1, -1, -1, -1, new ScriptureRef(""));
	}

	@Test
	public void rangesAndTheirText() {
		// Spaces inside the verse range are dropped from the verse text.
		ScriptureRef ref = new ScriptureRef("MAT", 5, "3 - 7");
		assertEquals("3-7", ref.getVerseText());
		assertTrue(ref.containsVerse(7));
		assertFalse(ref.containsVerse(8));
		assertEquals("C01|MAT.5.3-7", new ScriptureRef("C01", "MAT", 5, "3-7").toReferenceString());
		// Equality compares the parsed parts, so the same reference built from parts and parsed
		// from a string is equal.
		assertEquals(new ScriptureRef("MAT.5.3-7"), ref);

		ScriptureRef span = new ScriptureRef("MAT.1-2");
		span.setVerses("5");
		// Starting at verse 5 of chapter 1 and ending at verse 3 of chapter 2, the verse text
		// shows only the start verse, while the reference string writes each end as chapter:verse.
		span.setEndVerse("3");
		assertTrue(span.spansChapters());
		assertEquals("5", span.getVerseText());
		assertEquals("MAT.1:5-2:3", span.toReferenceString());
		assertFalse(new ScriptureRef("MAT.1-2").equals(new ScriptureRef("MAT.1")));
	}
}
