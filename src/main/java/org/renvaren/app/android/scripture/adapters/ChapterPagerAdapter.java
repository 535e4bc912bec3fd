/*
 * Supplies chapter fragments to a view pager, either for the current book alone or, when the
 * book-swipe feature is on, for every book of the collection laid end to end. In swipe mode each
 * book takes a run of pager positions starting at its collection offset, and right-to-left
 * collections number those positions from the far end. getItem maps a position to a book and page,
 * getPositionOf maps back, and getCount fills in the collection's offset count lazily on first
 * use. Fragments created here are tracked so refreshPages can reach all of them and setActive can
 * notify the selected one.
 */
package org.renvaren.app.android.scripture.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.ScriptureManager;
import org.renvaren.app.android.scripture.fragments.ChapterFragment;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.Entry;
import org.renvaren.app.lib.publication.Publication;

public class ChapterPagerAdapter extends FragmentStatePagerAdapter {
    private Publication _project;
    private BookCollection _collection;
    private int _baseCount;
    private int _mode;
    private Context _context;
    private ChapterFragment _currentFragment = null;
    private boolean _active = false;
    /**
     * Holds the fragments made by getItem and not yet destroyed; refreshPages walks this list.
     */
    private List<ChapterFragment> _chapterFragments;

    public ChapterPagerAdapter(Context context, FragmentManager fm, Publication project, BookCollection collection, int baseCount, int mode) {
        super(fm);
        // Keeps the application context so the cast to ScriptureApplication in getScriptureManager
        // works whichever context the caller passes.
        _context = context.getApplicationContext();
        _project = project;
        _collection = collection;
        _baseCount = baseCount;
        _mode = mode;
        _chapterFragments = new ArrayList<>();
    }

    private boolean isSwipeBetweenBooks() {
        return _project.getProject().isFeatureEnabled("book-swipe-between-books");
    }

    private boolean isReversed() {
        return ((_collection.isRightToLeft()));
    }

    private ScriptureManager getScriptureManager() {
        return ((ScriptureApplication) _context).getScriptureManager();
    }

    // Pages are always recreated when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        String bookId = "";
        if (isSwipeBetweenBooks()) {
            // Map the pager position to a book and a page within that book
            int offsetCount = _collection.getOffsetCount();
            if (isReversed()) {
                // Mirrors the position for right-to-left collections. With an offset count of 10,
                // position 0 becomes 9, so swiping forward moves back through the books.
                position = offsetCount - position - 1;
            }
            Book book = _collection.bookAtOffset(position);
            if (book != null) {
                bookId = book.getBookId();
                int bookOffset = _collection.offsetOfBook(book);
                // Turns the collection-wide position into a page within the book. If the book
                // starts at offset 25, position 27 becomes page 2. When no book sits at the
                // offset, the page is 0 and the book id stays empty.
                position -= bookOffset;
            } else {
                position = 0;
            }
        } else {
            bookId = _project.getCurrentBook().getBookId();
        }
        ChapterFragment fragment = ChapterFragment.newInstance(bookId, _collection.getId(), position, _mode);
        // New fragments take the adapter's current active flag, because setActive only notifies
        // the fragment that is already selected.
        fragment.setActive(isActive());
        _chapterFragments.add(fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        // Keeps the tracking list in step with the pager so destroyed fragments are no longer
        // refreshed.
        _chapterFragments.remove(object);
    }

    private void refreshItems(BookCollection collection) {
        // Loads each book so its pages are known, then adds its intro page (0 or 1) and its
        // visible page count to the collection offset count. The total covers every page in the
        // collection.
        for (Book book : collection.getBooks()) {
            getScriptureManager().loadBook(collection, book);
            book.setIntroCount(book.hasIntroduction() ? 1 : 0);
            collection.addToOffsetCount(book.getIntroCount());
            book.setChapterCount(book.getVisiblePageCount());
            collection.addToOffsetCount(book.getChapterCount());
        }
    }

    public void setActive(boolean active) {
        _active = active;
        if (_currentFragment != null && isActive())
            _currentFragment.onActivated();
    }

    private boolean isActive() {
        return _active;
    }

    @Override
    public int getCount() {
        // Without swipe mode the caller's base count is used, plus one page when the current book
        // has an introduction.
        int offsetCount = _baseCount;
        if (isSwipeBetweenBooks()) {
            offsetCount = 0;
            if (_collection != null) {
                offsetCount = _collection.getOffsetCount();
                // A zero offset count triggers refreshItems, which loads and counts the books. A
                // collection whose pages still add up to zero is counted again on the next call.
                if (offsetCount == 0) {
                    refreshItems(_collection);
                    offsetCount = _collection.getOffsetCount();
                }
            }
        } else {
            Book book = _project.getCurrentBook();
            if (book != null && book.hasIntroduction())
                offsetCount++;
        }
        return offsetCount;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // onSelected fires only when the primary fragment changes, not on every call the pager
        // makes.
        if (_currentFragment != object) {
            _currentFragment = ((ChapterFragment) object);
            if (_currentFragment != null)
                _currentFragment.onSelected();
        }
        super.setPrimaryItem(container, position, object);
    }

    // The pager position of the book's page (the inverse of getItem): the introduction first where the book has one
    public int getPositionOf(Book book, Entry page) {
        List<Entry> pages = book.getVisiblePages();
        // A page missing from the visible list maps to 0 rather than -1.
        int position = (pages != null) ? Math.max(0, pages.indexOf(page)) : 0;
        if (book.hasIntroduction()) {
            // With an introduction, the intro is position 0 and chapter pages move up by one. For
            // example, the visible page at index 2 becomes position 3.
            position = (page == book.getIntroduction()) ? 0 : position + 1;
        }
        if (isSwipeBetweenBooks()) {
            // getCount runs first, so in swipe mode the collection's offset count is filled in
            // before the offset and the mirroring below use it.
            int count = getCount();
            position += _collection.offsetOfBook(book);
            if (isReversed()) {
                position = count - position - 1;
            }
        }
        return position;
    }

    public ChapterFragment getCurrentFragment() {
        return _currentFragment;
    }

    public void refreshPages() {
        for (ChapterFragment fragment : _chapterFragments)
            fragment.refresh();
    }
}
