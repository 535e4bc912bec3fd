package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.lib.publication.Publication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The start and the swipes, on the project in src/main/assets
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private String swipe(MainActivity activity, int pages) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
		pager.setCurrentItem(pager.getCurrentItem() + pages, false);
		shadowOf(Looper.getMainLooper()).idle();
		return AppRunner.shownHtml(activity);
	}

	private Publication loadProject() {
		return ((ScriptureApplication) RuntimeEnvironment.getApplication()).getScriptureManager().loadProject();
	}

	@Test
	public void startShowsTheFirstChapterOfTheFirstBook() {
		String html = AppRunner.shownHtml(start());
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
		assertTrue(swipe(activity, 1).contains("The Lesson on the Hill"));
		assertTrue(swipe(activity, 1).contains("The Beginning"));
		assertEquals("MRK", loadedPublication().getCurrentChapter().getBookId());
		assertTrue(swipe(activity, -3).contains("This short sample tells"));
	}

	@Test
	public void withoutSwipeBetweenBooksThePagerHoldsOneBook() {
		loadProject().getProject().setFeature("book-swipe-between-books", "false");
		MainActivity activity = start();
		assertEquals(3, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());
		swipe(activity, 1);
		assertTrue(swipe(activity, 1).contains("The Lesson on the Hill"));
	}

	@Test
	public void aRightToLeftCollectionRunsBackwardsWithItsNumerals() {
		Publication publication = loadProject();
		publication.getSelectedBooks().set(0, publication.findBookById("C02"));
		MainActivity activity = start();
		String html = AppRunner.shownHtml(activity);
		assertTrue(html.contains("direction: rtl"));
		assertTrue(html.contains("id=\"V-1\">\u0661</span> في تلك الأيام"));
		assertTrue(swipe(activity, -1).contains("الدرس على التلّ"));
	}

	private Publication loadedPublication() {
		return ((ScriptureApplication) RuntimeEnvironment.getApplication()).getPublication();
	}
}
