/*
 * Hosts a page in a web view that fills the fragment. onCreateView inflates the base layout, and
 * setupLayout creates the web view with margins from getMargins, wires link and back events and
 * colors it. refreshContent then lets subclasses load content. onDestroyView releases the web view
 * and drops the reference, so getContent returns null until the view is built again.
 */
package org.renvaren.app.android.common.fragments;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.renvaren.app.android.common.BaseApplication;
import org.renvaren.app.android.common.R;
import org.renvaren.app.android.common.SettingsManager;
import org.renvaren.app.android.common.components.AppWebView;
import org.renvaren.app.android.common.components.WebViewListener;
import org.renvaren.app.android.common.util.ScreenUtils;

public class PageFragment extends BaseFragment
{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_base, container, false);
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.base_layout);
		setupLayout(layout);
		// The layout and the web view both get the body background color, so the margins show the
		// same color.
		view.setBackgroundColor(getBackgroundColor());

		// Runs after setupLayout so getContent() already returns the new web view.
		refreshContent();

		return view;
	}

	protected void setupLayout(LinearLayout layout)
	{
		contentView = createControl();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT,
		        ViewGroup.LayoutParams.MATCH_PARENT );

		Rect rcMargins = getMargins();
		// Each side of the Rect is in dp and is converted to pixels separately.
		layoutParams.setMargins(dpToPx(rcMargins.left), dpToPx(rcMargins.top),
					dpToPx(rcMargins.right), dpToPx(rcMargins.bottom));

		contentView.setLayoutParams(layoutParams);
		layout.addView((View) contentView, 0);

		contentView.setListener(new LinkHandler());
		contentView.initialize();
		contentView.prepare();
		contentView.setBackgroundColor(getBackgroundColor());
	}

	protected SettingsManager getSettingsManager()
	{
		// Reads the activity field directly, so this needs the fragment attached.
		BaseApplication app = (BaseApplication)activity.getApplicationContext();
		return app.getSettingsManager();
	}

	protected int getBackgroundColor()
	{
		String strBackColor = getProject().getConfig().getStyleProperty(getBodyClass(), "background-color");
		return ScreenUtils.parseColorOr(strBackColor, Color.WHITE);
	}

	protected String getBodyClass()
	{
		return "body.about";
	}

	protected void onLinkClicked(String url)
	{
	}

	protected void refreshContent()
	{
	}

	protected AppWebView getContent()
	{
		return contentView;		
	}
	
	protected Rect getMargins()
	{
		// The Rect holds the left, top, right and bottom margins in dp, not coordinates.
		return new Rect(6, 6, 6, 6);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroyView()
	{		
		// The web view is released before the base teardown and not kept across a rebuild of the
		// view.
		if (contentView != null)
		{
			contentView.release();
			contentView = null;
		}
		
		super.onDestroyView();
	}
	
	private class LinkHandler extends WebViewListener
	{
		@Override
		public void onLinkSelected(String url)
		{
			onLinkClicked(url);
		}

		// the back key (which the page takes, see AppWebView.prepare) closes the screen
		@Override
		public void onBack()
		{
			// After detach the field is null and the back event is ignored.
			if (activity != null)
				activity.onBackPressed();
		}
	}
	
	private AppWebView contentView;
}
