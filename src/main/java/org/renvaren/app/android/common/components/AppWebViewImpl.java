/*
 * A WebView-based AppWebView that sends page events to a replaceable listener. initialize enables
 * scripts and turns each link click into onLinkSelected instead of navigating. prepare sends the
 * back key to onBack. release tears the view down.
 */
package org.renvaren.app.android.common.components;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AppWebViewImpl extends WebView implements AppWebView
{
	private WebViewListener listener = new WebViewListener();

	public AppWebViewImpl(Context context)
	{
		super(context);
	}

	@Override
	public void setListener(WebViewListener listener)
	{
		// A null argument is replaced by a no-op listener, so the callbacks below never meet a
		// null listener.
		this.listener = (listener != null) ? listener : new WebViewListener();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void initialize()
	{
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDefaultTextEncodingName("utf-8");
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				listener.onLinkSelected(url);
				// Returning true stops the WebView from loading the URL itself; only the listener
				// acts on it.
				return true;
			}
		});
	}

	@Override
	public void prepare()
	{
		setFocusable(true);
		setFocusableInTouchMode(true);
		setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (keyCode != KeyEvent.KEYCODE_BACK)
					return false;
				// Back events are always consumed, but onBack fires only on key up, so one press
				// calls it once rather than on both down and up.
				if (event.getAction() == KeyEvent.ACTION_UP)
					listener.onBack();
				return true;
			}
		});
	}

	@Override
	public void release()
	{
		stopLoading();
		setOnKeyListener(null);
		// The view is detached from its parent before destroy is called.
		if (getParent() instanceof ViewGroup)
			((ViewGroup) getParent()).removeView(this);
		destroy();
	}

	@Override
	public void runJavaScript(String script)
	{
		// evaluateJavascript exists from API 19 (KitKat); older versions run the script through a
		// javascript: URL.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			evaluateJavascript(script, null);
		else
			loadUrl("javascript:" + script);
	}

	@Override
	public void clear()
	{
		stopLoading();
		loadUrl("about:blank");
		clearHistory();
	}

	@Override
	public void loadHtml(String html)
	{
		// Relative links and resources in the HTML resolve against the app's assets folder.
		loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", null);
	}
}
