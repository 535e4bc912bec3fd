/*
 * Provides two song-list pages for one book, the first ordered by song number and the second by
 * title. Each fragment is built once and cached, so later getItem calls return the same instance
 * with the current publication set again. setProject and setBook need to be called before the
 * pager asks for pages, because getItem reads the book id.
 */
package org.renvaren.app.android.scripture.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import org.renvaren.app.android.scripture.fragments.SongListFragment;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.Publication;
import org.renvaren.app.lib.scripture.model.SongListOrder;

public class SongListPagerAdapter extends FragmentStatePagerAdapter {
    private Publication _project;
    private Book _book;
    private SongListFragment _numberFragment = null;
    private SongListFragment _titleFragment = null;
    private int _pageCount = -1;

    public SongListPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void setBook(Book book) {
        _book = book;
    }

    public void setProject(Publication project) {
        _project = project;
    }

    // Pages are always recreated when the data set changes
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        SongListFragment songListFragment;
        // Any position other than 0 gets the title-ordered list.
        if (position == 0) {
            if (_numberFragment == null)
                _numberFragment = SongListFragment.newInstance(_project, _book.getBookId(), SongListOrder.BY_SONG_NUMBER);
            songListFragment = _numberFragment;
        }
        else {
            if (_titleFragment == null)
                _titleFragment = SongListFragment.newInstance(_project, _book.getBookId(), SongListOrder.BY_SONG_TITLE);
            songListFragment = _titleFragment;
        }
        if (songListFragment != null)
            songListFragment.setPublication(_project);
        return songListFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        // The count starts at -1 and is fixed at 2 on the first call.
        if (_pageCount < 0)
            _pageCount = 2;
        return _pageCount;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The titles are localization keys resolved through the Localizer, in the same page order
        // as getItem.
        String key = (position == 0 ? "Song_List_By_Number" : "Song_List_By_Title");
        return translate(key);
    }

    private String translate(String str) {
        return Localizer.INSTANCE.translate(str);
    }
}
