/*
 * shows a book's songs either as one list in a given order or as a tabbed pager of such lists,
 * depending on whether the arguments carry an "order". With an order, onCreateView returns a plain
 * ListView built from the book's song index. Without one, it inflates the tabbed layout, gives the
 * publication and book to a SongListPagerAdapter and links the tabs to the pager. The host
 * activity must implement OnPageLoadedListener, which onAttach checks, and OnSelectListener, which
 * is cast to when a song is tapped.
 */
package org.renvaren.app.android.scripture.fragments;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.renvaren.app.android.common.util.ScreenUtils;
import org.renvaren.app.android.scripture.R;
import org.renvaren.app.android.scripture.adapters.SongListAdapter;
import org.renvaren.app.android.scripture.adapters.SongListPagerAdapter;
import org.renvaren.app.android.scripture.menu.ScriptureSelectorPopup;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.IndexEntry;
import org.renvaren.app.lib.publication.IndexEntryList;
import org.renvaren.app.lib.publication.Publication;
import org.renvaren.app.lib.scripture.model.SongListOrder;

import java.util.Collections;
import java.util.Comparator;

public class SongListFragment extends BaseFragment {

    /**
     * set in onAttach; it is notified only at the end of the tabbed onCreateView, never for
     * single-order pages.
     */
    private FragmentListeners.OnPageLoadedListener pageListener = null;
    private ViewPager pager;

    /**
     * only created in the tabbed mode; it stays null on single-order pages.
     */
    private SongListPagerAdapter adapter = null;

    public SongListFragment() {
        //empty
    }

    /**
     * scrollable mode lets many tabs scroll sideways instead of shrinking to fit; a null TabLayout
     * is ignored.
     */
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

    /**
     * colors come from the "ui.selector.tabs" style, with a black background and white text as the
     * defaults given to parseColorOr; unselected tab text is light gray, while the selected text
     * and the indicator share the configured text color.
     */
    private void applyTabColors(TabLayout tabs) {
        if (tabs != null) {
            tabs.setBackgroundColor(ScreenUtils.parseColorOr(getAppConfig().getStyleProperty("ui.selector.tabs",
                    "background-color"), Color.BLACK));
            int textColor = ScreenUtils.parseColorOr(getAppConfig().getStyleProperty("ui.selector.tabs",
                    "color"), Color.WHITE);
            tabs.setTabTextColors(Color.LTGRAY, textColor);
            tabs.setSelectedTabIndicatorColor(textColor);
        }
    }

    /**
     * returns null when there is no current book collection or it has no book with that id; a
     * found book without content is passed to the scripture manager for loading, and then the same
     * Book object is returned.
     */
    private Book loadBook(String bookId) {
        BookCollection selectedBook = getPublication().getCurrentBookCollection();
        Book book = null;
        if (selectedBook != null) {
            book = selectedBook.findBook(bookId);
            if (book != null && !book.hasContent()) {
                getScriptureManager().loadBook(selectedBook, book);
            }
        }
        return book;
    }

    public static SongListFragment newInstance(String bookId) {
        SongListFragment frag = new SongListFragment();
        Bundle args = new Bundle();
        args.putString("book-id", bookId);
        frag.setArguments(args);
        return frag;
    }

    // A page of the song list: the book's songs in one order (no tabs)
    public static SongListFragment newInstance(Publication publication, String bookId, SongListOrder order) {
        // builds on the single-argument factory, so the bundle already exists when the order is
        // added and getArguments() is non-null here.
        SongListFragment frag = newInstance(bookId);
        frag.setPublication(publication);
        frag.getArguments().putSerializable("order", order);
        return frag;
    }

    /**
     * with BY_SONG_TITLE the song index is sorted by key ignoring case, e.g. keys "b", "A", "c"
     * come out as "A", "b", "c"; any other order keeps the index as the book gives it. A null book
     * yields an empty ListView with no adapter and no click handler.
     */
    private View createSongList(LayoutInflater inflater, final Book book, SongListOrder order) {
        ListView list = new ListView(inflater.getContext());
        list.setFastScrollEnabled(true);
        if (book != null) {
            IndexEntryList entries = book.getSongIndex();
            if (order == SongListOrder.BY_SONG_TITLE) {
                // sorting a new list leaves the book's own index in its stored order.
                IndexEntryList byTitle = new IndexEntryList();
                byTitle.addAll(entries);
                Collections.sort(byTitle, new Comparator<IndexEntry>() {
                    public int compare(IndexEntry a, IndexEntry b) {
                        return a.getKey().compareToIgnoreCase(b.getKey());
                    }
                });
                entries = byTitle;
            }
            SongListAdapter songs = new SongListAdapter(getActivity(), getPublication(), book, entries, order);
            // 48 dp is converted to pixels for the device's screen density.
            songs.setItemWidth(ScreenUtils.dpToPx(getActivity(), 48));
            list.setAdapter(songs);
            // a song chosen: the activity shows its chapter
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // the clicked IndexEntry's position and 0 are passed on; if the activity does
                    // not implement OnSelectListener, the cast throws ClassCastException at click
                    // time.
                    IndexEntry song = (IndexEntry)parent.getItemAtPosition(position);
                    ((ScriptureSelectorPopup.OnSelectListener)getActivity()).onPassageSelected(book, song.getPosition(), 0);
                }
            });
        }
        return list;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // a page of the list (no tabs): no need of the tabbed layout
        SongListOrder order = (SongListOrder)getArguments().getSerializable("order");
        if (order != null)
            return createSongList(inflater, loadBook(getArguments().getString("book-id")), order);
        View rootView = inflater.inflate(R.layout.fragment_song_list, container, false);

        pager = (ViewPager)rootView.findViewById(R.id.pager);
        String bookId = getArguments().getString("book-id");
        final Book book = loadBook(bookId);
        // the background comes from the "body" style, with white as the default passed in.
        rootView.setBackgroundColor(getColor("body", "background-color", Color.WHITE));
        // a clickable root consumes touches, so they don't fall through to views beneath the
        // fragment.
        rootView.setClickable(true);

        final TabLayout tabs = findTabs(rootView);
        configureTabs(tabs);

        // the child fragment manager is used because the pages are fragments nested in this one.
        adapter = new SongListPagerAdapter(getChildFragmentManager());
        adapter.setProject(getPublication());
        adapter.setBook(book);
        pager.setAdapter(adapter);

        // tabs are created from the adapter, so the adapter must already be set on the pager.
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
