package org.renvaren.app.android.common.components;

import android.view.ViewGroup;

/**
 * A view showing HTML pages of the app. The implementation is a View (created by BaseApplication.createWebView).
 */
public interface AppWebView
{
	void setLayoutParams(ViewGroup.LayoutParams params);

	void setBackgroundColor(int color);

	void setListener(WebViewListener listener);

	/** Sets up the view: scripts, and links handed to the listener. */
	void initialize();

	/** Makes the view ready for input: the back key goes to the listener. */
	void prepare();

	void release();

	void runJavaScript(String script);

	void clear();

	void loadHtml(String html);
}
