package org.renvaren.app.android.scripture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.renvaren.app.android.scripture.UserActions.*;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.renvaren.app.android.common.components.PaneButton;
import org.renvaren.app.android.common.util.ScreenUtils;
import org.renvaren.app.lib.publication.Publication;
import org.renvaren.app.lib.scripture.config.Project;
import org.robolectric.RobolectricTestRunner;

// The book/chapter/verse selector, chosen from the menu
@RunWith(RobolectricTestRunner.class)
public class SelectorPopupTest {
	@Test
	public void choosingABookAndAChapterShowsThatChapter() {
		// With the verse selector off, choosing a chapter ends the selection and closes the popup.
		loadProject().getProject().setFeature("show-verse-selector", "false");
		MainActivity activity = start();
		choose(activity, "Book");
		tap("Mk");
		tap("2");
		assertFalse(popup().isShowing());
		assertTrue(shownHtml(activity).contains("Four Friends"));
	}

	@Test
	public void choosingAVerseShowsItsChapterAtTheVerse() {
		MainActivity activity = start();
		choose(activity, "Book");
		tap("Mk");
		tap("2");
		// Each tap moves the popup to its next tab, and tap() reads only the current tab, so the
		// second "2" is the verse, not the chapter again.
		tap("2");
		String html = shownHtml(activity);
		assertTrue(html.contains("Four Friends"));
		assertTrue(html.contains("getElementById('V-2')"));
	}

	// From another book: the pager is made anew at the chapter, which stays the current page (a theme chosen
	// shows the current page again)
	@Test
	public void aChapterOfAnotherBookStaysTheCurrentPage() {
		loadProject().getProject().setFeature("show-verse-selector", "false");
		MainActivity activity = start();
		choose(activity, "Book");
		tap("Mk");
		tap("1");
		choose(activity, "Book");
		tap("Mt");
		tap("1");
		choose(activity, "Text size and theme");
		// Choosing a theme redraws the current page, so it must still be Matthew 1 and not the
		// page the pager was last built at.
		popup().getContentView().findViewWithTag("Dark").performClick();
		idle();
		assertTrue(shownHtml(activity).contains("The Teacher Comes"));
	}

	@Test
	public void theChapterItemOffersTheCurrentBooksIntroductionAndChapters() {
		MainActivity activity = start();
		choose(activity, "Chapter");
		tap("Introduction");
		assertTrue(shownHtml(activity).contains("This short sample tells"));
	}

	// The buttons of the popup's current tab
	private List<TextView> buttons() {
		List<TextView> buttons = texts(popup().getContentView(), new ArrayList<TextView>());
		// Only PaneButtons are kept, so tab titles and other texts in the popup do not count as
		// buttons.
		buttons.removeIf(view -> !(view instanceof PaneButton));
		return buttons;
	}

	// "book-select" list: the names one under the other; grid: the abbreviations side by side. Without the
	// chapter tab, choosing a book shows its first chapter
	@Test
	public void theBooksShowAsAListOrAsAGrid() {
		Project project = loadProject().getProject();
		project.setFeature("book-select", "list");
		project.setFeature("show-chapter-selector-after-book", "false");
		MainActivity activity = start();
		choose(activity, "Book");
		List<TextView> list = buttons();
		assertEquals("Matthew", list.get(0).getText().toString());
		assertEquals(list.get(0).getLeft(), list.get(1).getLeft());
		// Each name sits in its own row, so it is the second row's top, not the button's own top,
		// that shows it lies lower.
		assertTrue(list.get(0).getTop() < ((View) list.get(1).getParent()).getTop());
		tap("Mark");
		assertTrue(shownHtml(activity).contains("The Beginning"));
		// The feature changed after start takes effect the next time the selector opens.
		project.setFeature("book-select", "grid");
		choose(activity, "Book");
		List<TextView> grid = buttons();
		assertEquals("Mt", grid.get(0).getText().toString());
		// In the grid both abbreviations share one row, with the second to the right of the first.
		assertEquals(grid.get(0).getParent(), grid.get(1).getParent());
		assertTrue(grid.get(0).getLeft() < grid.get(1).getLeft());
	}

	// "book-selector-mode": the books as a page in a popup as wide as the selector (screen width less 20 px)
	@Test
	public void theBookListPageIsAsWideAsTheSelector() {
		loadProject().getProject().setFeature("book-selector-mode", "true");
		MainActivity activity = start();
		choose(activity, "Book");
		// The popup must be exactly the screen width less 20 px.
		assertEquals(ScreenUtils.getScreenWidth(activity) - 20, popup().getWidth());
	}

	// A right-to-left collection: books and chapters run from the right, numbered in its numerals
	@Test
	public void rightToLeftGridsRunFromTheRight() {
		Publication publication = loadProject();
		publication.getSelectedBookCollections().set(0, publication.findBookCollectionById("C02"));
		MainActivity activity = start();
		choose(activity, "Book");
		List<TextView> books = buttons();
		assertEquals("مت", books.get(0).getText().toString());
		// Right to left, the second book lies to the left of the first.
		assertTrue(books.get(1).getLeft() < books.get(0).getLeft());
		tap("مر");
		List<TextView> chapters = buttons();
		assertEquals("١", chapters.get(0).getText().toString());
		assertTrue(chapters.get(1).getLeft() < chapters.get(0).getLeft());
	}
}
