package org.renvaren.app.android.scripture.fragments;

import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.android.common.fragments.ImageViewerDialog;
import org.renvaren.app.android.scripture.menu.ScriptureSelectorPopup;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.html.HtmlBookBuilder;
import org.renvaren.app.lib.html.LayoutMode;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.Entry;

// A page of the chapter pager: one page (a chapter, or the introduction) of a book, shown as HTML
public class ChapterFragment extends ScripturePageFragment {
    /**
     * The page drives the current page only when it is both active and selected.
     */
    private boolean active = false;
    private boolean selected = false;

    /**
     * The arguments survive recreation. page is the pager position, not the page number, and mode
     * is a LayoutMode ordinal.
     */
    public static ChapterFragment newInstance(String bookId, String collectionId, int page, int mode) {
        ChapterFragment fragment = new ChapterFragment();
        Bundle args = new Bundle();
        args.putString("book-id", bookId);
        args.putString("collection-id", collectionId);
        args.putInt("page", page);
        args.putInt("mode", mode);
        fragment.setArguments(args);
        return fragment;
    }

    // An active pager drives the publication's current page (the other panes follow it)
    public void setActive(boolean active) {
        this.active = active;
    }

    // The pager became active while this is its current page
    public void onActivated() {
        active = true;
        updateCurrentPage();
    }

    // This became the current page of the pager
    public void onSelected() {
        selected = true;
        updateCurrentPage();
    }

    public void refresh() {
        if (getContent() != null)
            refreshContent();
    }

    @Override
    protected void refreshContent() {
        getContent().loadHtml(buildPageHtml());
    }

    // The page fills the screen in the colours of the chapter's body
    @Override
    protected String getBodyClass() {
        return "body";
    }

    @Override
    protected Rect getMargins() {
        return new Rect(0, 0, 0, 0);
    }

    private void updateCurrentPage() {
        // A detached fragment (no activity) does not change the current page.
        Entry entry = (active && selected && getActivity() != null) ? getEntry() : null;
        if (entry != null)
            getScriptureManager().selectEntry(getCollection(), getBook(), entry);
    }

    private BookCollection getCollection() {
        return getPublication().findBookCollectionById(getArguments().getString("collection-id"));
    }

    private Book getBook() {
        BookCollection collection = getCollection();
        return (collection != null) ? collection.findBook(getArguments().getString("book-id")) : null;
    }

    // The page at the pager position: the introduction first (if the book has one), then the visible pages
    private Entry getEntry() {
        Book book = getBook();
        if (book == null)
            return null;
        getScriptureManager().loadBook(getCollection(), book);
        // Example: in a book with an introduction, position 0 is the introduction and position 3
        // is visible page 2.
        int index = getArguments().getInt("page");
        if (book.hasIntroduction()) {
            if (index == 0)
                return book.getIntroduction();
            index--;
        }
        List<Entry> pages = book.getVisiblePages();
        return (pages != null && index >= 0 && index < pages.size()) ? pages.get(index) : null;
    }

    // The HTML of the page (HtmlBookBuilder), scrolled to the verse the scripture manager holds for it
    protected String buildPageHtml() {
        Entry entry = getEntry();
        // The mode is stored as an ordinal, so reordering LayoutMode changes what saved arguments
        // mean.
        LayoutMode mode = LayoutMode.values()[getArguments().getInt("mode")];
        // The multi-pane page is used only when more than one collection is selected. Otherwise
        // the single page is shown.
        if (mode != LayoutMode.SINGLE_PANE && getPublication().getSelectedBookCollections().size() > 1)
            return buildLayoutPageHtml(mode, entry);
        // takeVerse consumes the pending verse, so only the first build of this page scrolls to
        // it.
        return new HtmlBookBuilder(getPublication()).buildPage(getCollection(), getBook(), entry,
                getScriptureManager().takeVerse(entry));
    }

    // Two panes or verse by verse: the page with the same number of the same book in each collection of the layout
    private String buildLayoutPageHtml(LayoutMode mode, Entry entry) {
        List<BookCollection> collections = getPublication().getSelectedBookCollections();
        List<Book> books = new ArrayList<>();
        List<Entry> pages = new ArrayList<>();
        for (BookCollection collection : collections) {
            Book book = getPaneBook(collection);
            books.add(book);
            // Panes match pages by page number, not by position. The entry is null where the
            // collection lacks the book.
            pages.add((book != null && entry != null) ? book.getPageByNumber(entry.getNumber()) : null);
        }
        return new HtmlBookBuilder(getPublication()).buildLayoutPage(mode, collections, books, pages,
                getScriptureManager().takeVerse(entry));
    }

    // The shown book in a collection of the layout (loaded), or null
    private Book getPaneBook(BookCollection collection) {
        Book shown = getBook();
        Book book = (shown != null) ? collection.findBook(shown.getBookId()) : null;
        getScriptureManager().loadBook(collection, book);
        return book;
    }

    // The page's links (see HtmlBookBuilder): "F-n" shows note n of the page, "G-keyword" the glossary entry,
    // "I-file" the image; "Pn-" before a note, glossary or image link takes them from the layout's collection n
    @Override
    protected void onLinkClicked(String url) {
        String target = StringUtil.getLinkTarget(url);
        Entry entry = getEntry();
        if (entry == null || getActivity() == null)
            return;
        BookCollection collection = getCollection();
        Book book = getBook();
        // Example: "P2-F-3" takes collection 2 of the layout and leaves "F-3".
        if (target.matches("P\\d+-.*")) {
            int dash = target.indexOf('-');
            collection = getPublication().getSelectedBookCollections().get(Integer.parseInt(target.substring(1, dash)));
            book = getPaneBook(collection);
            // The page with the same number in that collection's book.
            entry = book.getPageByNumber(entry.getNumber());
            target = target.substring(dash + 1);
        }
        if (target.startsWith("F-") || target.startsWith("G-")) {
            HtmlBookBuilder builder = new HtmlBookBuilder(getPublication());
            String html;
            if (target.startsWith("F-"))
                html = builder.buildFootnote(collection, book,
                        entry.getDetails().getMainNote(StringUtil.parseIntOrZero(target.substring(2))));
            else {
                // The glossary is read before its entry is looked up.
                getScriptureManager().loadBook(collection, collection.getGlossary());
                // The keyword comes URL-encoded in the link.
                html = builder.buildGlossaryEntry(collection, Uri.decode(target.substring(2)));
            }
            ScriptureSelectorPopup popup = new ScriptureSelectorPopup(getActivity(), getPublication(), getView());
            popup.setFragmentManager(getActivity().getSupportFragmentManager());
            popup.showFootnote(html, entry.getDetails());
        } else if (target.startsWith("I-")) {
            String path = getPublication().getIllustrationPath(target.substring(2), collection, book);
            ImageViewerDialog.newInstance(path).show(getActivity().getSupportFragmentManager(), "image");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The fragment may have been selected before its view existed, so the current page is
        // updated here too.
        updateCurrentPage();
        return view;
    }
}
