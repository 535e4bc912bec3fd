/*
 * Shows a bottom-anchored dialog whose body is a web view from the base class, sized to the full
 * screen width and the screen height less a top margin passed in through the fragment arguments.
 * onCreate reads that margin and marks the dialog initialized. onStart and configuration changes
 * re-apply the window size and then call the onResized hook. onCreateView builds and colors the
 * web view from the project's style configuration and sets up the close button, while links chosen
 * in the page travel through LinkHandler to openLink, which starts a dial or view intent.
 */
package org.renvaren.app.android.common.fragments;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.common.R;
import org.renvaren.app.android.common.components.AppWebView;
import org.renvaren.app.android.common.components.WebViewListener;
import org.renvaren.app.android.common.util.ScreenUtils;

public abstract class AboutDialog extends BaseDialog
{
	/**
	 * Replaces any arguments the fragment already had with a bundle holding only the margin; call
	 * it before the dialog is shown, because onCreate reads the value back from there.
	 */
	protected static void setTopMargin(Fragment frag, int topMargin)
	{
		Bundle args = new Bundle();
		args.putInt("topMargin", topMargin);
		frag.setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		Bundle args = getArguments();
		// With no arguments topMargin stays 0, so the dialog takes the whole screen height.
		if (args != null)
		{
			topMargin = args.getInt("topMargin");			
		}

		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
		// Because the flag is set here, updateWindowLayout later leaves the dim-behind flag in
		// place unless a subclass resets it.
		setInitialized(true);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		// Sizing runs here and again on configuration change, so a rotation recomputes width and
		// height from the current screen; onResized comes after so overrides see the new size.
		updateWindowLayout();
		onResized();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		updateWindowLayout();
		onResized();
	}
	
	protected void onResized()
	{
		
	}

	protected int getGravity()
	{
		return Gravity.BOTTOM;
	}
	
	protected boolean isCancelableOnTouchOutside()
	{
		return true;
	}
	
	protected void updateWindowLayout()
	{
		// Both null checks make this a no-op while the fragment has no dialog or window.
		Dialog dlg = getDialog();
		if (dlg != null)
		{
			Window window = dlg.getWindow();
			if (window != null)
			{
				WindowManager.LayoutParams params = window.getAttributes();
				params.gravity = getGravity();
				params.width = getDialogWidth();		 
				params.height = getDialogHeight();
				window.setAttributes(params);
				if (!isInitialized())
					window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			}
		}
	}

	protected int getDialogWidth()
	{
		return ScreenUtils.getScreenWidth(getActivity());	// full width
	}

	protected int getDialogHeight()
	{
		// Example: a 1920 px tall screen with topMargin 200 gives a 1720 px dialog, which leaves a
		// 200 px strip at the top because the gravity is bottom.
		return ScreenUtils.getScreenHeight(getActivity()) - topMargin;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.dialog_about, container, false);
		LinearLayout layout = (LinearLayout)view.findViewById(R.id.insideView);
		contentView = createControl();
		
		// Height 0 with weight 1 lets the web view take whatever height insideView has left after
		// its other children.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				0, 1 );
		layoutParams.setMargins(dpToPx(6), dpToPx(6), dpToPx(6), dpToPx(6));
		contentView.setLayoutParams(layoutParams);
		// Index 0 puts the web view first, above the layout's existing children.
		layout.addView((View) contentView, 0);

		// The listener sends page link selections to openLink and back events to onBackRequested.
		contentView.setListener(new LinkHandler());
		contentView.initialize();
		contentView.prepare();
		
		// Missing or unparseable styles fall back to white background and black text; the
		// background reads getBodyClass() while the text color always reads the plain "body"
		// selector.
		int bgColor = ScreenUtils.parseColorOr(getProject().getConfig().getStyleProperty(getBodyClass(), "background-color"), Color.WHITE);
		view.setBackgroundColor(bgColor);
		contentView.setBackgroundColor(bgColor);
		
		int fgColor = ScreenUtils.parseColorOr(getProject().getConfig().getStyleProperty("body", "color"), Color.BLACK);
		
		getDialog().setCanceledOnTouchOutside(isCancelableOnTouchOutside());
		
		TextView btnClose = (TextView)view.findViewById(R.id.btnOK);
		// When no button is wanted it is set GONE, so it takes no room in the layout.
		if (showCloseButton())
		{
			btnClose.setTextColor(fgColor);
			FontManager fontMgr = getFontManager();
			Typeface tf = fontMgr.getTypeface(getProject(), "ui.button.about-close", getApp());
			fontMgr.applyFont(getProject(), btnClose, "ui.button.about-close", tf);
			btnClose.setText(localize("Button_Close"));
			btnClose.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					close();			
				}
			});
		}
		else
			btnClose.setVisibility(View.GONE);

		return view;
	}

	protected void close()
	{
		dismiss();
	}
	
	protected boolean showCloseButton()
	{
		return true;
	}
	
	protected String getBodyClass()
	{
		return "body.about";
	}
	
	protected void onBackRequested()
	{
		
	}
	
	@SuppressLint("DefaultLocale")
	protected void openLink(String url) {
		if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("mailto:") || url.startsWith("tel:"))
		{
			// This URL is complete as it stands. Fine.
		}		
		else
		{
			// Presume plain web URL.
			url = "http://" + url;
		}
		// tel links open the dialer through ACTION_DIAL, which fills in the number without placing
		// a call; every other link goes to ACTION_VIEW.
		if (url.toLowerCase().startsWith("tel:")) {
			Intent callIntent = new Intent(Intent.ACTION_DIAL);
			callIntent.setData(Uri.parse(url));
			getActivity().startActivity(callIntent);
		}
		else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			getActivity().startActivity(intent);
		}
	}

	protected AppWebView getContent()
	{
		return contentView;		
	}
	
	/**
	 * onBackRequested does nothing unless a subclass overrides it, so the back event is ignored by
	 * default.
	 */
	protected class LinkHandler extends WebViewListener
	{
		@Override
		public void onLinkSelected(String url)
		{
			openLink(url);
		}

		@Override
		public void onBack()
		{
			onBackRequested();
		}
	}

	private int topMargin;
	private AppWebView contentView;
}
