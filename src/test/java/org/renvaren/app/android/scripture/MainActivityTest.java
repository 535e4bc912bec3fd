/*
 * Starts the app on its bundled project and checks the first page's HTML and where swipes through
 * the pager lead. swipe moves the pager by a number of pages without animation, idles, and returns
 * the page then shown. Tests that change features or the selected collections do it on
 * loadProject() before start().
 */
package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renvaren.app.android.scripture.UserActions.*;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.lib.publication.Publication;
import org.robolectric.RobolectricTestRunner;

// The start and the swipes, on the project in src/main/assets
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private String swipe(MainActivity activity, int pages) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		// false jumps without smooth scrolling, so one idle settles the new page.
		pager.setCurrentItem(pager.getCurrentItem() + pages, false);
		idle();
		return shownHtml(activity);
	}

	@Test
	public void startShowsTheFirstChapterOfTheFirstBook() {
		String html = shownHtml(start());
		assertTrue(html.contains("<div class=\"s\">The Teacher Comes</div>"));
		assertTrue(html.contains("<span class=\"v\" id=\"V-1\">1</span> In those days"));
		assertTrue(html.contains("<span class=\"v\" id=\"V-3\">3</span> Many came"));
		assertTrue(html.contains("listened.<a class=\"f\" href=\"F-0\">a</a>"));
		assertTrue(html.contains("<img src=\"illustrations/placeholder.png\"/>"));
		assertTrue(html.contains("span.v { color: #7F7F7F;"));
	}

	@Test
	public void swipesGoThroughTheChaptersAndOnIntoTheNextBook() {
		MainActivity activity = start();
		// From chapter 1: +1 gives chapter 2, +1 the next book's first chapter (MRK), and -3 goes
		// back past both chapters to the introduction.
		assertTrue(swipe(activity, 1).contains("The Lesson on the Hill"));
		assertTrue(swipe(activity, 1).contains("The Beginning"));
		assertEquals("MRK", loadedPublication().getCurrentBook().getBookId());
		assertTrue(swipe(activity, -3).contains("This short sample tells"));
	}

	@Test
	public void withoutSwipeBetweenBooksThePagerHoldsOneBook() {
		loadProject().getProject().setFeature("book-swipe-between-books", "false");
		MainActivity activity = start();
		// Three pages: the introduction and two chapters, with no next book.
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
		swipe(activity, 1);
		// The second swipe would pass the last page, so the pager stays on chapter 2.
		assertTrue(swipe(activity, 1).contains("The Lesson on the Hill"));
	}

	@Test
	public void aRightToLeftCollectionRunsBackwardsWithItsNumerals() {
		Publication publication = loadProject();
		// The first selected collection becomes C02, a right-to-left one.
		publication.getSelectedBookCollections().set(0, publication.findBookCollectionById("C02"));
		MainActivity activity = start();
		String html = shownHtml(activity);
		assertTrue(html.contains("direction: rtl"));
		assertTrue(html.contains("id=\"V-1\">\u0661</span> في تلك الأيام"));
		// The pager runs backwards here, so the following chapter lies one index lower.
		assertTrue(swipe(activity, -1).contains("الدرس على التلّ"));
	}
}
