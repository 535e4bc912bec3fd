package org.renvaren.app.android.scripture.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.renvaren.app.android.common.components.AppWebView;
import org.renvaren.app.lib.common.html.HtmlBuilder;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.Entry;
import org.renvaren.app.lib.publication.Field2;

// A page of the chapter pager: one page (a chapter, or the introduction) of a book, shown as HTML
public class ChapterFragment extends BaseFragment {
	private AppWebView contentView = null;
	private boolean active = false;
	private boolean selected = false;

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
		if (contentView != null)
			contentView.loadHtml(buildPageHtml());
	}

	private void updateCurrentPage() {
		Entry entry = (active && selected && getActivity() != null) ? getEntry() : null;
		if (entry != null)
			getContentLoader().selectEntry(getCollection(), getBook(), entry);
	}

	private BookCollection getCollection() {
		return getPublication().findBookById(getArguments().getString("collection-id"));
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
		getContentLoader().loadBook(getCollection(), book);
		int index = getArguments().getInt("page");
		if (book.hasAudioSection()) {
			if (index == 0)
				return book.getAudioSection();
			index--;
		}
		List<Entry> pages = book.getVisiblePages();
		return (pages != null && index >= 0 && index < pages.size()) ? pages.get(index) : null;
	}

	// The HTML of the page. The chapter HTML writer takes the place of this plain rendering of the page's fields.
	protected String buildPageHtml() {
		Entry entry = getEntry();
		HtmlBuilder html = new HtmlBuilder();
		html.writeHtmlStart();
		html.writeHeadStart();
		html.writeMetaTags();
		html.writeHeadEnd();
		html.writeBodyStart("chapter");
		if (entry != null) {
			for (Field2 field : entry.getFields()) {
				if (field.hasText())
					html.writeLine(html.wrapDiv(html.divStart(field.getType()), field.getText()));
			}
		}
		html.writeBodyEnd();
		html.writeHtmlEnd();
		return html.getHtml();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contentView = createControl();
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		contentView.initialize();
		contentView.prepare();
		contentView.setBackgroundColor(getColor("body", "background-color", Color.WHITE));
		refresh();
		updateCurrentPage();
		return (View) contentView;
	}

	@Override
	public void onDestroyView() {
		if (contentView != null) {
			contentView.release();
			contentView = null;
		}
		super.onDestroyView();
	}
}
