package org.renvaren.app.android.scripture;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.support.v4.view.ViewPager;

import org.renvaren.app.android.common.BaseActivity;
import org.renvaren.app.android.common.popup.BasePopupMenu;
import org.renvaren.app.android.scripture.adapters.ChapterPagerAdapter;
import org.renvaren.app.android.scripture.fragments.ChapterFragment;
import org.renvaren.app.android.scripture.fragments.FragmentListeners;
import org.renvaren.app.android.scripture.menu.ScriptureSelectorPopup;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.Entry;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.publication.Publication;

// The launcher: the pages of the current collection's current book in a pager (swiping goes on into the
// next and previous books where the feature "book-swipe-between-books" is on)
public class MainActivity extends BaseActivity implements BasePopupMenu.ConfigChangeListener,
		ScriptureSelectorPopup.OnSelectListener, FragmentListeners.OnLayoutListener,
		FragmentListeners.OnPageLoadedListener {
	private ViewPager pager;
	private ChapterPagerAdapter adapter = null;
	private BookCollection shownCollection = null;
	private Book shownBook = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		pager = (ViewPager) findViewById(R.id.pager);
		ScriptureApplication app = (ScriptureApplication) getApplicationContext();
		if (!app.isConfigured())
			app.getScriptureManager().loadProject();
		showCurrentPage();
	}

	private Publication getPublication() {
		return ((ScriptureApplication) getApplicationContext()).getPublication();
	}

	private ScriptureManager getScriptureManager() {
		return ((ScriptureApplication) getApplicationContext()).getScriptureManager();
	}

	// The publication's current page (at the start: the first chapter of the current book) in a new pager
	private void showCurrentPage() {
		Publication publication = getPublication();
		Book book = publication.getCurrentChapter();
		Entry page = publication.getCurrentVerse();
		adapter = null;
		showPage(book, (page != null) ? page.getCount() : -1, 0);
	}

	// Shows page pageNumber (0: the introduction, -1: the first chapter) of the book of the current collection (the
	// book with the same id, else its first book), its first chapter if it has no such page; verse > 0: scrolled to it
	private void showPage(Book book, int pageNumber, int verse) {
		Publication publication = getPublication();
		BookCollection collection = publication.getSelectedBook();
		if (collection == null)
			return;
		if (book == null || !collection.containsBook(book))
			book = (book != null && collection.hasBook(book.getBookId())) ? collection.findBook(book.getBookId()) : collection.getFirstBook();
		if (book == null)
			return;
		ScriptureManager manager = getScriptureManager();
		manager.loadBook(collection, book);
		Entry page = (pageNumber > 0 || (pageNumber == 0 && book.hasAudioSection())) ? book.getPageByNumber(pageNumber) : null;
		if (page == null)
			page = book.getFirstPage();
		manager.selectEntry(collection, book, page);
		manager.showVerse(page, verse);
		if (adapter == null || collection != shownCollection || book != shownBook) {
			shownCollection = collection;
			shownBook = book;
			adapter = new ChapterPagerAdapter(this, getSupportFragmentManager(), publication, collection,
					book.getVisiblePageCount(), publication.getProject().getLayoutMode().ordinal());
			pager.setAdapter(adapter);
			adapter.setActive(true);
		}
		pager.setCurrentItem(adapter.getPositionOf(book, page), false);
		if (verse > 0)
			adapter.refreshHighlights();
	}

	// The options menu: one item a job, its text through the Localizer
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	private void addMenuItem(Menu menu, int id, String textId) {
		menu.add(Menu.NONE, id, Menu.NONE, Localizer.INSTANCE.translate(textId));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBookSelected(int value) {
		BookCollection collection = getPublication().getSelectedBook();
		if (collection != null && value >= 0 && value < collection.getBooks().size())
			showPage(collection.getBooks().get(value), -1, 0);
	}

	@Override
	public void onChapterSelected(int value) {
		showPage(getPublication().getCurrentChapter(), value, 0);
	}

	@Override
	public void onPassageSelected(Book book, int chapter, int verse) {
		showPage(book, chapter, verse);
	}

	@Override
	public void onChapterVerseSelected(int chapter, int verse) {
		showPage(getPublication().getCurrentChapter(), chapter, verse);
	}

	// Text size chosen: the pages are written again with it
	@Override
	public void onValueChanged(int progress) {
		getPublication().getProject().setFontSize(progress);
		if (adapter != null)
			adapter.refreshHighlights();
	}

	// Colour theme chosen (the popup has set it): new pages in the theme's colours
	@Override
	public void onLanguageChanged() {
		showCurrentPage();
	}

	@Override
	public void onLayoutChanged() {
		getPublication().applyLayoutSelection();
		showCurrentPage();
	}

	// A page fragment has loaded: the current chapter is written again
	@Override
	public void onPageLoaded() {
		ChapterFragment fragment = (adapter != null) ? adapter.getCurrentFragment() : null;
		if (fragment != null)
			fragment.refresh();
	}
}
