package org.renvaren.app.android.scripture.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.renvaren.app.android.common.util.ScreenUtils;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.adapters.SongListPagerAdapter;
import org.renvaren.app.lib.core.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;

public class SongListFragment extends BaseFragment {

    private FragmentListeners.OnPageLoadedListener pageListener = null;
    private ViewPager pager;

    private SongListPagerAdapter adapter = null;

    public SongListFragment() {
        //empty
    }

    private void configureTabs(TabLayout tabs) {
        if (tabs != null) {
            tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
            applyTabColors(tabs);
        }
    }

    private TabLayout findTabs(View v) {
        TabLayout tabs = null;
        if (v != null) {
            tabs = (TabLayout)v.findViewById(R.id.tabs);
        }
        return tabs;
    }

    private void applyTabColors(TabLayout tabs) {
        if (tabs != null) {
            tabs.setBackgroundColor(ScreenUtils.parseColor(getAppConfig().getStyleProperty("ui.selector.tabs",
                    "background-color"), Color.BLACK));
            int textColor = ScreenUtils.parseColor(getAppConfig().getStyleProperty("ui.selector.tabs",
                    "color"), Color.WHITE);
            tabs.a(Color.LTGRAY, textColor);
            tabs.setSelectedTabIndicatorColor(textColor);
        }
    }

    private Book loadBook(String bookId) {
        BookCollection selectedBook = getPublication().getSelectedBook();
        Book book = null;
        if (selectedBook != null) {
            book = selectedBook.getBook(bookId);
            if (book != null && !book.isLoaded()) {
                getContentLoader().loadBook(selectedBook, book);
            }
        }
        return book;
    }

    public static SongListFragment newInstance(String bookId) {
        SongListFragment frag = new SongListFragment();
        Bundle args = new Bundle();
        args.putString("book-id", bookId);
        frag.g(args);
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_song_list, container, false);

        pager = (ViewPager)rootView.findViewById(R.id.pager);
        String bookId = k().getString("book-id");
        final Book book = loadBook(bookId);

        final TabLayout tabs = findTabs(rootView);
        configureTabs(tabs);

        adapter = new SongListPagerAdapter(r());
        adapter.setPublication(getPublication());
        adapter.setBook(book);
        pager.setAdapter(adapter);

        tabs.setupWithViewPager(pager);

        if (pageListener != null) {
            pageListener.onPageLoaded();
        }

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            pageListener = (FragmentListeners.OnPageLoadedListener)activity;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnPageLoadedListener");
        }
    }
}
