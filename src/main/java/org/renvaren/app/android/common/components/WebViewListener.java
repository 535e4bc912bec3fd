package org.renvaren.app.android.common.components;

/**
 * Receives the events of an AppWebView. Subclasses override what they need.
 */
public class WebViewListener
{
	public void onLinkSelected(String url)
	{
	}

	public void onBack()
	{
	}
}
