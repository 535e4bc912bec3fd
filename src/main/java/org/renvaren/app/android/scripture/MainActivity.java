package org.renvaren.app.android.scripture;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import org.renvaren.app.android.common.BaseActivity;
import org.renvaren.app.android.common.popup.BasePopupMenu;
import org.renvaren.app.android.scripture.adapters.ChapterPagerAdapter;
import org.renvaren.app.android.scripture.dialogs.AppAboutDialog;
import org.renvaren.app.android.scripture.fragments.AppSettingsFragment;
import org.renvaren.app.android.scripture.fragments.ChapterFragment;
import org.renvaren.app.android.scripture.fragments.ContentsFragment;
import org.renvaren.app.android.scripture.fragments.DownloadsFragment;
import org.renvaren.app.android.scripture.fragments.FragmentListeners;
import org.renvaren.app.android.scripture.fragments.SearchFragment;
import org.renvaren.app.android.scripture.fragments.SongListFragment;
import org.renvaren.app.android.scripture.layout.LayoutDialogFragment;
import org.renvaren.app.android.scripture.menu.ScriptureSelectorPopup;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.BookType;
import org.renvaren.app.lib.publication.Entry;
import org.renvaren.app.lib.publication.Publication;
import org.renvaren.app.lib.scripture.config.Project;

// The launcher: the pages of the current collection's current book in a pager (swiping goes on into the
// next and previous books where the feature "book-swipe-between-books" is on)
public class MainActivity extends BaseActivity implements BasePopupMenu.ConfigChangeListener,
		ScriptureSelectorPopup.OnSelectListener, FragmentListeners.OnLayoutListener,
		FragmentListeners.OnPageLoadedListener {
	private ViewPager pager;
	private ChapterPagerAdapter adapter = null;
	private BookCollection shownCollection = null;
	private Book shownBook = null;
	/**
	 * Item ids only. The menu shows the items in the order onCreateOptionsMenu adds them.
	 */
	private static final int MENU_SONG_LIST = 21;
	private static final int MENU_SEARCH = 22;
	private static final int MENU_SELECTOR = 1;
	private static final int MENU_CHAPTER = 2;
	private static final int MENU_TEXT_SIZE = 3;
	private static final int MENU_LAYOUT = 4;
	private static final int MENU_SETTINGS = 11;
	private static final int MENU_ABOUT = 12;
	private static final int MENU_CONTENTS = 13;
	private static final int MENU_DOWNLOADS = 14;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		pager = (ViewPager) findViewById(R.id.pager);
		ScriptureApplication app = (ScriptureApplication) getApplicationContext();
		// The project is loaded once. A recreated activity uses the one the application already
		// holds.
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
		Book book = publication.getCurrentBook();
		Entry page = publication.getCurrentPage();
		// Clearing the adapter forces a new pager even for the same book. Theme and layout changes
		// rely on this.
		adapter = null;
		showPage(book, (page != null) ? page.getNumber() : -1, 0);
	}

	// Shows page pageNumber (0: the introduction, -1: the first chapter) of the book of the current collection (the
	// book with the same id, else its first book), its first chapter if it has no such page; verse > 0: scrolled to it
	private void showPage(Book book, int pageNumber, int verse) {
		Publication publication = getPublication();
		BookCollection collection = publication.getCurrentBookCollection();
		if (collection == null)
			return;
		// A book outside the current collection is replaced by the book with the same id there,
		// else by the collection's first book.
		if (book == null || !collection.containsBook(book))
			book = (book != null && collection.hasBook(book.getBookId())) ? collection.findBook(book.getBookId()) : collection.getFirstBook();
		if (book == null)
			return;
		ScriptureManager manager = getScriptureManager();
		manager.loadBook(collection, book);
		// Page 0 is used only when the book has an introduction. -1, or a number the book lacks,
		// falls back to the first page.
		Entry page = (pageNumber > 0 || (pageNumber == 0 && book.hasIntroduction())) ? book.getPageByNumber(pageNumber) : null;
		if (page == null)
			page = book.getFirstPage();
		manager.selectEntry(collection, book, page);
		// The verse is set before the pager is made, so a page fragment built now takes it while
		// writing its HTML.
		manager.showVerse(page, verse);
		// A new adapter is made only for a new collection or book. Otherwise only the pager
		// position changes.
		if (adapter == null || collection != shownCollection || book != shownBook) {
			shownCollection = collection;
			shownBook = book;
			adapter = new ChapterPagerAdapter(this, getSupportFragmentManager(), publication, collection,
					book.getVisiblePageCount(), publication.getProject().getLayoutMode().ordinal());
			adapter.setActive(true);	// before its pages are made: each of them drives the current page
			pager.setAdapter(adapter);
		}
		pager.setCurrentItem(adapter.getPositionOf(book, page), false);
		// a page already shown is written again to scroll to the verse (a page made just now has taken it)
		if (verse > 0 && manager.takeVerse(page) == verse) {
			// takeVerse has consumed the verse, so it is set again for the refreshed page to take.
			manager.showVerse(page, verse);
			adapter.refreshPages();
		}
	}

	// The options menu: one item a job, its text through the Localizer
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		addMenuItem(menu, MENU_SELECTOR, "Menu_Selector");
		addMenuItem(menu, MENU_CHAPTER, "Menu_Chapter");
		addMenuItem(menu, MENU_TEXT_SIZE, "Menu_Text_Size");
		addMenuItem(menu, MENU_LAYOUT, "Menu_Layout");
		addMenuItem(menu, MENU_SONG_LIST, "Menu_Song_List");
		addMenuItem(menu, MENU_SEARCH, "Menu_Search");
		addMenuItem(menu, MENU_SETTINGS, "Menu_Settings");
		addMenuItem(menu, MENU_ABOUT, "Menu_About");
		// The contents item appears only when the contents have a file name.
		if (StringUtil.isNotEmpty(getPublication().getContents().getFilename()))
			addMenuItem(menu, MENU_CONTENTS, "Menu_Contents");
		addMenuItem(menu, MENU_DOWNLOADS, "Menu_Downloads");
		return true;
	}

	private void addMenuItem(Menu menu, int id, String textId) {
		menu.add(Menu.NONE, id, Menu.NONE, Localizer.INSTANCE.translate(textId));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SONG_LIST:
			showSongList(getPublication().getCurrentBook());
			return true;
		case MENU_SEARCH:
			showOverPages(SearchFragment.newInstance(false), "search");
			return true;
		case MENU_SELECTOR:
			newSelectorPopup().showSelectorPopup();
			return true;
		case MENU_CHAPTER: {
			ScriptureSelectorPopup popup = newSelectorPopup();
			// The popup's index is mirrored for right-to-left layouts.
			popup.showChapterPopupFor(popup.isRightToLeft() ? 0 : 1);
			return true;
		}
		case MENU_TEXT_SIZE:
			showTextSizePopup();
			return true;
		case MENU_LAYOUT:
			LayoutDialogFragment.newInstance(getPublication()).show(getSupportFragmentManager(), "layout");
			return true;
		case MENU_SETTINGS:
			showOverPages(new AppSettingsFragment(), "settings");
			return true;
		case MENU_ABOUT:
			new AppAboutDialog().show(getSupportFragmentManager(), "about");
			return true;
		case MENU_CONTENTS:
			showOverPages(new ContentsFragment(), "contents");
			return true;
		case MENU_DOWNLOADS:
			showOverPages(new DownloadsFragment(), "downloads");
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// The book/chapter/verse selector; its results come back through OnSelectListener
	private ScriptureSelectorPopup newSelectorPopup() {
		ScriptureSelectorPopup popup = new ScriptureSelectorPopup(this, getPublication(), pager);
		popup.setFragmentManager(getSupportFragmentManager());
		return popup;
	}

	// The text size (seek bar from the current size) and theme popup; results: onTextSizeChanged, onThemeChanged
	private void showTextSizePopup() {
		Project project = getPublication().getProject();
		int size = project.getFontSize();
		ScriptureSelectorPopup popup = newSelectorPopup();
		// A font size of 0 or less falls back to the body style's font-size, which is 0 when it
		// does not parse.
		popup.setTextSize((size > 0) ? size : StringUtil.parseIntOrZero(project.getStyleProperty("body", "font-size")));
		popup.show(popup.isRightToLeft() ? 1 : 0);
	}

	// The song list and the search page lie over the chapters (on the back stack); choosing a passage on them
	// (onPassageSelected: a song, a search result) closes them
	private void showOverPages(Fragment fragment, String tag) {
		// The tag is both the fragment tag and the back stack name.
		getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, tag).addToBackStack(tag).commit();
	}

	// The song list of the book if it is a song book, else of the current collection's song book (if any)
	private void showSongList(Book book) {
		BookCollection collection = getPublication().getCurrentBookCollection();
		if ((book == null || !book.isSongBookType()) && collection != null)
			book = collection.findBookByType(BookType.SONG_BOOK);
		if (book != null)
			showOverPages(SongListFragment.newInstance(book.getBookId()), "song-list");
	}

	// A book chosen in the selector (which offers no chapters of a song book): a song book shows its song list
	private void showBookOrSongList(Book book) {
		if (book.isSongBookType())
			showSongList(book);
		else
			showPage(book, -1, 0);
	}

	@Override
	public void onBookSelected(int bookIndex) {
		BookCollection collection = getPublication().getCurrentBookCollection();
		// A book index outside the collection is ignored.
		if (collection != null && bookIndex >= 0 && bookIndex < collection.getBooks().size())
			showBookOrSongList(collection.getBooks().get(bookIndex));
	}

	@Override
	public void onChapterSelected(int chapter) {
		showPage(getPublication().getCurrentBook(), chapter, 0);
	}

	@Override
	public void onPassageSelected(Book book, int chapter, int verse) {
		// The whole back stack is popped, closing every page laid over the chapters.
		getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		showPage(book, chapter, verse);
	}

	@Override
	public void onChapterVerseSelected(int chapter, int verse) {
		showPage(getPublication().getCurrentBook(), chapter, verse);
	}

	// Text size chosen: the pages are written again with it
	@Override
	public void onTextSizeChanged(int textSize) {
		// The size goes to the project. The pages are rebuilt in place without a new adapter.
		getPublication().getProject().setFontSize(textSize);
		if (adapter != null)
			adapter.refreshPages();
	}

	// Colour theme chosen (the popup has set it): new pages in the theme's colours
	@Override
	public void onThemeChanged() {
		// A new pager is needed so that every page is written again.
		showCurrentPage();
	}

	@Override
	public void onLayoutChanged() {
		// The layout mode is given to the adapter when it is made, so a new adapter follows the
		// selection.
		getPublication().applyLayoutSelection();
		showCurrentPage();
	}

	// A page fragment has loaded: the current chapter is written again
	@Override
	public void onPageLoaded() {
		// Only the pager's current page is rebuilt.
		ChapterFragment fragment = (adapter != null) ? adapter.getCurrentFragment() : null;
		if (fragment != null)
			fragment.refresh();
	}
}
