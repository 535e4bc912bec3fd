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
    private BookCollection _book;
    private int _baseCount;
    private int _mode;
    private Context _context;
    private ChapterFragment _currentFragment = null;
    private boolean _active = false;
    private List<ChapterFragment> _chapterFragments;

    public ChapterPagerAdapter(Context context, FragmentManager fm, Publication project, BookCollection book, int baseCount, int mode) {
        super(fm);
        _context = context.getApplicationContext();
        _project = project;
        _book = book;
        _baseCount = baseCount;
        _mode = mode;
        _chapterFragments = new ArrayList<>();
    }

    private boolean isSwipeBetweenBooks() {
        return _project.getProject().isFeatureEnabled("book-swipe-between-books");
    }

    private boolean isReversed() {
        return ((_book.isRightToLeft()));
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
            int offsetCount = _book.getOffsetCount();
            if (isReversed()) {
                position = offsetCount - position - 1;
            }
            Book pub = _book.bookAtOffset(position);
            if (pub != null) {
                bookId = pub.getBookId();
                int bookOffset = _book.offsetOfBook(pub);
                position -= bookOffset;
            } else {
                position = 0;
            }
        } else {
            bookId = _project.getCurrentBook().getBookId();
        }
        ChapterFragment fragment = ChapterFragment.newInstance(bookId, _book.getId(), position, _mode);
        fragment.setActive(isActive());
        _chapterFragments.add(fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        _chapterFragments.remove(object);
    }

    private void refreshItems(BookCollection book) {
        for (Book pub : book.getBooks()) {
            getScriptureManager().loadBook(book, pub);
            pub.setIntroCount(pub.hasIntroduction() ? 1 : 0);
            book.addToOffsetCount(pub.getIntroCount());
            pub.setChapterCount(pub.getVisiblePageCount());
            book.addToOffsetCount(pub.getChapterCount());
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
        int offsetCount = _baseCount;
        if (isSwipeBetweenBooks()) {
            offsetCount = 0;
            if (_book != null) {
                offsetCount = _book.getOffsetCount();
                if (offsetCount == 0) {
                    refreshItems(_book);
                    offsetCount = _book.getOffsetCount();
                }
            }
        } else {
            Book pub = _project.getCurrentBook();
            if (pub != null && pub.hasIntroduction())
                offsetCount++;
        }
        return offsetCount;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (_currentFragment != object) {
            _currentFragment = ((ChapterFragment) object);
            if (_currentFragment != null)
                _currentFragment.onSelected();
        }
        super.setPrimaryItem(container, position, object);
    }

    // The pager position of the book's page (the inverse of getItem): the introduction first where the book has one
    public int getPositionOf(Book pub, Entry page) {
        List<Entry> pages = pub.getVisiblePages();
        int position = (pages != null) ? Math.max(0, pages.indexOf(page)) : 0;
        if (pub.hasIntroduction()) {
            position = (page == pub.getIntroduction()) ? 0 : position + 1;
        }
        if (isSwipeBetweenBooks()) {
            int count = getCount();
            position += _book.offsetOfBook(pub);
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
