/*
 * Forwards each scroll position change to an optional listener after ScrollView has handled it;
 * with no listener set, scrolling behaves as in a plain ScrollView.
 */
package org.renvaren.app.android.common.components;

import android.content.Context;
import android.widget.ScrollView;

/**
 * A vertical scroll view that reports its scrolling to a listener.
 */
public class ScrollPane extends ScrollView
{
	private ScrollViewListener listener = null;

	public ScrollPane(Context context)
	{
		super(context);
	}

	public void setScrollViewListener(ScrollViewListener listener)
	{
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null)
			listener.onScrollChanged(this, l, t, oldl, oldt);
	}
}
