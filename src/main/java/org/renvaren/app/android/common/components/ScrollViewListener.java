/*
 * Callback from ScrollPane with the new and previous horizontal and vertical scroll offsets.
 */
package org.renvaren.app.android.common.components;

public interface ScrollViewListener
{
	void onScrollChanged(ScrollPane source, int l, int t, int oldl, int oldt);
}
