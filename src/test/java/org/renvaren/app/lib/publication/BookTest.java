/*
 * Exercises Book on its own, without an app definition. It covers page ranges that drop and add
 * pages, chapter counts of books, and the song index, built from headings or read from an index
 * file. It also covers audio offsets of pages derived from section durations. Pages are made with
 * getOrCreatePage, so each test builds only the pages it needs.
 */
package org.renvaren.app.lib.publication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class BookTest {
	/**
	 * Collects page numbers in list order, which shows both which pages exist and their order.
	 */
	private static List<Integer> pageNumbers(Book book) {
		List<Integer> numbers = new ArrayList<Integer>();
		for (Entry page : book.getPages())
			numbers.add(page.getNumber());
		return numbers;
	}

	@Test
	public void pageRangeKeepsAndCreatesTheListedPages() {
		Book book = new Book();
		for (int n = 1; n <= 6; n++)
			book.getOrCreatePage(n);
		// The range "1 3-5 8" lists five pages: 1, 3, 4, 5 and 8. The chapter count follows the
		// range as soon as it is set, before applyPageRange changes the pages; applying it drops
		// pages 2 and 6 and adds page 8.
		book.setPageRange("1 3-5 8");
		assertEquals(5, book.getChapterCount());
		book.applyPageRange();
		assertEquals(Arrays.asList(1, 3, 4, 5, 8), pageNumbers(book));
		assertNull(book.getPageByNumber(2));
		// Page 8 is the fifth entry, at index 4, and the lookup by number returns that same
		// object.
		assertSame(book.getPages().get(4), book.getPageByNumber(8));
		assertEquals(5, book.getVisiblePageCount());
	}

	// A book with no pages yet has none with a verse; Esther has 10 chapters, Greek Esther 16.
	@Test
	public void bookWithoutPagesAndChapterCounts() {
		assertFalse(new Book().hasAnyPageWithVerses());
		assertEquals(10, BibleBooks.getChapterCount("EST"));
		assertEquals(16, BibleBooks.getChapterCount("ESG"));
	}

	// The first heading of each song is its title; the page's character (from the app definition) its reference.
	@Test
	public void songIndexFromTheSongHeadings() {
		Book book = new Book();
		book.setBookType(BookType.SONG_BOOK);
		// Page info is set for page 2 before the page itself exists.
		book.getOrCreatePageInfo(2).setCharacter("B");
		Entry song1 = book.getOrCreatePage(1);
		song1.addField("s", "", "Amazing Grace");
		song1.addField("v", "1", "How sweet the sound");
		song1.addField("s", "", "Refrain");
		book.getOrCreatePage(2).addField("zs", "", "Be Thou My Vision");
		book.getOrCreatePage(3).addField("v", "1", "A song without a title");

		// Page 3 has no heading, so only two songs are indexed. The zs heading also counts as a
		// title, and the second s heading on page 1 does not.
		IndexEntryList index = book.getSongIndex();
		assertEquals(2, index.size());
		assertEquals("Amazing Grace", index.get(0).getKey());
		assertEquals(1, index.get(0).getPosition());
		assertEquals("Be Thou My Vision", index.get(1).getKey());
		assertEquals(2, index.get(1).getPosition());
		assertEquals("B", index.get(1).getReference());
		// The index is cached: a second call returns the same list object.
		assertSame(index, book.getSongIndex());
		// Passing true gives three entries, one more than the cached index, so the page without a
		// heading is included too.
		assertEquals(3, book.buildSongIndex(true).size());
	}

	// Lines "number[|reference]<tab>title"; lines without a tab are skipped.
	@Test
	public void parseEntriesOfASongIndexFile() {
		IndexEntryList index = new IndexEntryList();
		// In the first line, the part before the tab splits at the pipe into position 12 and
		// reference SNG.12. In the second line the pipe comes after the tab, so it stays in the
		// title. The empty line and the line without a tab add nothing.
		index.parseEntries(Arrays.asList("12|SNG.12\tAmazing Grace", "3\tBe Thou|My Vision", "", "no tab here"));
		assertEquals(2, index.size());
		assertEquals(12, index.get(0).getPosition());
		assertEquals("SNG.12", index.get(0).getReference());
		assertEquals("Amazing Grace", index.get(0).getKey());
		assertEquals(3, index.get(1).getPosition());
		assertFalse(index.get(1).hasReference());
		assertEquals("Be Thou|My Vision", index.get(1).getKey());
	}

	// Each page starts after the audio of the pages before it plus one second a page break.
	@Test
	public void audioOffsetsOfPagesFromChapterDurations() {
		Book book = new Book();
		// "10" is read as ten seconds and "0:20" as twenty seconds, both held in milliseconds.
		book.addEmptySection(1).setDuration("10");
		book.addEmptySection(2).setDuration("0:20");
		for (int n = 1; n <= 3; n++)
			book.getOrCreatePage(n);

		assertEquals(0, book.getPageStartOffset(1));
		// Page 2 starts after chapter 1's 10000 ms plus 1000 for the page break, at 11000; page 3
		// starts at 11000 + 20000 + 1000 = 32000.
		assertEquals(11000, book.getPageStartOffset(2));
		assertEquals(32000, book.getPageStartOffset(3));
		// The lookup gives the page whose start is at or before the offset: 31999 is still page 2,
		// and 40000, past every start, falls to the last page.
		assertEquals(1, book.findPageIndexForOffset(0));
		assertEquals(2, book.findPageIndexForOffset(11000));
		assertEquals(2, book.findPageIndexForOffset(31999));
		assertEquals(3, book.findPageIndexForOffset(40000));
		// The total equals the start of page 3, 32000, since page 3 has no section with a
		// duration.
		assertEquals(32000, book.getTotalDuration());
	}
}
