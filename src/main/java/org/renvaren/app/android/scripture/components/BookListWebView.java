/*
 * Makes the shared web view act as the book list. init installs a link listener that passes each
 * link's target, from StringUtil.getLinkTarget, to the book code listener. load turns on back-key
 * handling, and setContent shows the given HTML.
 */
package org.renvaren.app.android.scripture.components;

import android.content.Context;

import org.renvaren.app.android.common.components.AppWebViewImpl;
import org.renvaren.app.android.common.components.BookCodeListener;
import org.renvaren.app.android.common.components.BookListView;
import org.renvaren.app.android.common.components.WebViewListener;
import org.renvaren.app.lib.common.util.StringUtil;

// The HTML book list of the selector: a link's target (e.g. "B-3") is reported as the book code
public class BookListWebView extends AppWebViewImpl implements BookListView {
	private BookCodeListener bookCodeListener = null;

	public BookListWebView(Context context) {
		super(context);
	}

	@Override
	public void init() {
		initialize();
		// The book code listener is read at click time, so it can be set before or after init;
		// clicks made while none is set are dropped.
		setListener(new WebViewListener() {
			@Override
			public void onLinkSelected(String url) {
				if (bookCodeListener != null)
					bookCodeListener.onBookCode(StringUtil.getLinkTarget(url));
			}
		});
	}

	@Override
	public void load() {
		prepare();
	}

	@Override
	public void setBookCodeListener(BookCodeListener listener) {
		bookCodeListener = listener;
	}

	@Override
	public void setContent(String html) {
		loadHtml(html);
	}
}
