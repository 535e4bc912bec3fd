package org.renvaren.app.android.common.components;

import android.view.ViewGroup;

/**
 * A view showing the book list as HTML; a selected book is reported by its code. The implementation is a View.
 */
public interface BookListView
{
	void setLayoutParams(ViewGroup.LayoutParams params);

	void init();

	void load();

	void setBookCodeListener(BookCodeListener listener);

	void setContent(String html);

	void release();
}
