/*
 * Robolectric tests that drive MainActivity through the UserActions helpers. Each test starts the
 * activity and chooses a menu item. It then finds the fragment that item shows by its tag
 * ("song-list", "search" or "search-results") and checks its list rows or the HTML loaded into the
 * chapter's web view. Search is started by tapping a web-view link whose target is "S-" plus the
 * URL-encoded phrase, and the hits are read back from the Publication. Every step that posts work
 * is followed by idle(), so the main looper has run it before anything is asserted.
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.renvaren.app.android.scripture.UserActions.*;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.scripture.adapters.SearchResultsAdapter;
import org.renvaren.app.lib.publication.Publication;
import org.robolectric.RobolectricTestRunner;

// The song list and the search, chosen from the menu (and the song list from the book selector)
@RunWith(RobolectricTestRunner.class)
public class SongListAndSearchTest {
	// The rows of a list as "text of the first view | text of the second view"
	private static List<String> rows(ListView list) {
		// Each row view is built fresh, with a null convertView, and its TextViews are collected
		// depth first. A row needs at least two TextViews, or get(1) throws.
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			List<TextView> texts = texts(list.getAdapter().getView(i, null, list), new ArrayList<TextView>());
			rows.add(texts.get(0).getText() + " | " + texts.get(1).getText());
		}
		return rows;
	}

	private static ListView songPage(MainActivity activity, int tab) {
		ViewPager pager = (ViewPager) fragment(activity, "song-list").getView().findViewById(R.id.pager);
		// Takes the fragment the pager's adapter returns for the tab position and casts that
		// fragment's root view to a ListView.
		return (ListView) ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(tab).getView();
	}

	@Test
	public void theSongListShowsTheSongsByNumberAndByTitleAndATapOpensTheSong() {
		MainActivity activity = start();
		choose(activity, "Songs");
		TabLayout tabs = (TabLayout) fragment(activity, "song-list").getView().findViewById(R.id.tabs);
		assertEquals("By number", tabs.getTabAt(0).getText());
		assertEquals("By title", tabs.getTabAt(1).getText());
		assertEquals("[1 | Morning Song, 2 | Evening Song, 3 | A Song of Rest]", rows(songPage(activity, 0)).toString());
		// The title tab sorts alphabetically by title, so "A Song of Rest" (number 3) comes first,
		// even though it is last on the number tab.
		assertEquals("[3 | A Song of Rest, 2 | Evening Song, 1 | Morning Song]", rows(songPage(activity, 1)).toString());

		// Position 1 on the title tab is "Evening Song", song 2. Opening it removes the song list
		// and shows the song's text in the chapter view.
		shadowOf(songPage(activity, 1)).performItemClick(1);
		idle();
		assertNull(fragment(activity, "song-list"));
		assertTrue(toText(shownHtml(activity)).startsWith("Evening Song\nThe light goes down"));
	}

	@Test
	public void aSongBookChosenInTheSelectorShowsItsSongList() {
		MainActivity activity = start();
		choose(activity, "Book");
		// "Sng" is the song book's label in the book selector popup. Tapping it opens the same
		// three-song list as the menu does.
		tap("Sng");
		assertEquals(3, songPage(activity, 0).getAdapter().getCount());
	}

	@Test
	public void aSearchFindsThePhraseInTwoBooksAndATapOpensTheVerse() {
		// The Publication is kept so the test can read its search results and current book after
		// the taps.
		Publication publication = loadProject();
		MainActivity activity = start();
		choose(activity, "Search");
		View page = fragment(activity, "search").getView();
		tapLink(page, "S-to%20the");
		ListView results = (ListView) fragment(activity, "search-results").getView();
		// Rows show the reference and the plain verse text, while the stored result text marks the
		// match in bold, as the next assertion shows.
		assertEquals("[Matthew 1:1 | In those days a teacher came to the towns by the lake., "
				+ "Matthew 1:2 | He spoke to the people on the shore, and they listened., "
				+ "Mark 2:1 | Four friends carried a man to the house., "
				+ "Mark 2:2 | They opened the roof and let him down into the room.]", rows(results).toString());
		assertEquals("Four friends carried a man <b>to the</b> house.", publication.getSearchResults().get(2).getText());
		ListView last = new ListView(activity);
		// An adapter given only the one-element sublist at index 3 shows just that result. This
		// checks that it renders the list passed in, not all of the publication's results.
		last.setAdapter(new SearchResultsAdapter(activity, publication, publication.getSearchResults().subList(3, 4)));
		assertEquals("[Mark 2:2 | They opened the roof and let him down into the room.]", rows(last).toString());

		// Position 2 is Mark 2:1. Opening it closes the search and makes MRK the current book, and
		// the chapter's script scrolls to verse anchor V-1.
		shadowOf(results).performItemClick(2);
		idle();
		assertNull(fragment(activity, "search"));
		String html = shownHtml(activity);
		assertTrue(html.contains("Four Friends"));
		assertTrue(html.contains("getElementById('V-1')"));
		assertEquals("MRK", publication.getCurrentBook().getBookId());

		// a verse of another book again: its chapter scrolls to it too
		choose(activity, "Search");
		tapLink(fragment(activity, "search").getView(), "S-to%20the");
		// Position 1 is Matthew 1:2, which is in a different book from the current MRK. Its
		// chapter page must still scroll, here to V-2.
		shadowOf((ListView) fragment(activity, "search-results").getView()).performItemClick(1);
		idle();
		assertTrue(shownHtml(activity).contains("getElementById('V-2')"));
	}

	@Test
	public void wholeWordsExcludesAPartialMatchAndAnEmptyPhraseFindsNothing() {
		Publication publication = loadProject();
		MainActivity activity = start();
		choose(activity, "Search");
		View page = fragment(activity, "search").getView();
		// A "C-" link toggles the named checkbox. The page is told the new state through
		// changeCheckbox.
		tapLink(page, "C-chk-whole-words");
		assertEquals("changeCheckbox('chk-whole-words', true);", shadowOf(webView(page)).getLastEvaluatedJavascript());
		tapLink(page, "S-to%20the");
		// With whole words on, "into the" in Mark 2:2 no longer matches "to the", so four hits
		// drop to three.
		assertEquals(3, publication.getSearchResults().size());
		assertTrue(rows((ListView) fragment(activity, "search-results").getView()).toString().indexOf("Mark 2:2") < 0);

		// Popping the back stack returns to the search page, so the same page view can be tapped
		// again.
		activity.getSupportFragmentManager().popBackStack();
		idle();
		// An empty phrase yields zero results, and no results fragment is shown.
		tapLink(page, "S-");
		assertEquals(0, publication.getSearchResults().size());
		assertNull(fragment(activity, "search-results"));
	}
}
