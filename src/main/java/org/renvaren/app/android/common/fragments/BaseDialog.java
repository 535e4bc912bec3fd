/*
 * Provides shared plumbing for the dialogs. It keeps the host activity between onAttach and
 * onDetach and gets the application, project, web view creation and pixel conversion from it,
 * while localization and fonts come from process-wide singletons. The project is fetched lazily
 * once and then cached. The initialized flag is only stored here; subclasses read it when laying
 * out their window.
 */
package org.renvaren.app.android.common.fragments;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.DialogFragment;

import org.renvaren.app.android.common.BaseActivity;
import org.renvaren.app.android.common.BaseApplication;
import org.renvaren.app.android.common.FontManager;
import org.renvaren.app.android.common.components.AppWebView;
import org.renvaren.app.android.common.components.DialogListener;
import org.renvaren.app.android.common.util.ScreenUtils;
import org.renvaren.app.lib.common.AppBase;
import org.renvaren.app.lib.common.util.Localizer;

public abstract class BaseDialog extends DialogFragment
{
	protected int getColor(String selector, String property)
	{
		String strColor = getProject().getConfig().getStyleProperty(selector, property);
		// A missing or unparseable color becomes 0, which is fully transparent.
		return ScreenUtils.parseColorOr(strColor, 0);
	}
	
	protected int dpToPx(int dp)
	{
		return ScreenUtils.dpToPx(activity, dp);
	}
	
	protected String localize(String key) {
		Localizer local = Localizer.INSTANCE;
		return local.translate(key);
	}
	
	protected FontManager getFontManager() {
		return FontManager.INSTANCE;
	}

	protected AppWebView createControl() {
		BaseApplication app = getApp();
		return app.createWebView(getProject(), getActivity());
	}
	
	public boolean isInitialized() {
		return initialized;
	}

	public void setInitialized(boolean initialized) {
		this.initialized = initialized;
	}
	
	protected BaseApplication getApp()
	{
		// Returns null before attach or after detach, so getProject and createControl throw a
		// NullPointerException unless the dialog is attached.
		return (BaseApplication)((activity == null) ? null : activity.getApplicationContext());
	}
	
	protected AppBase getProject() {
		// The cached project outlives onDetach, so a reattached dialog keeps the first project it
		// saw.
		if (project == null)
			project = getApp().getProject();
		return project;
	}

	@Override
	public void onAttach(Context ctx)
	{
		super.onAttach(ctx);
		// Only an Activity context is kept; any other context leaves the field as it was.
		if (ctx instanceof Activity)
			activity = (Activity)ctx;
	}

	@Override
	public void onDetach()
	{
		super.onDetach();

		activity = null;
	}

	protected void showDialog(String title, String message, DialogListener listener)
	{
		// The cast requires the host to be a BaseActivity; the final false is passed through
		// unchanged to its showDialog.
		BaseActivity activity = (BaseActivity)getActivity();
		activity.showDialog(title, message, listener, false);
	}
	
	private boolean initialized = false;
	private Activity activity = null;
	private AppBase project = null;
}
