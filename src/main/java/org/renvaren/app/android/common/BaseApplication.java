/*
 * Keeps app-wide state that activities read through this Application. setProject with a non-null
 * project makes the app configured. The download set tells whether any download is still running.
 * The settings manager is built on first request and then reused.
 */
package org.renvaren.app.android.common;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashSet;
import java.util.Set;

import org.renvaren.app.android.common.components.AppWebView;
import org.renvaren.app.android.common.components.AppWebViewImpl;
import org.renvaren.app.lib.common.AppBase;

/**
 * The application: holds the loaded project, the settings manager and the downloads in progress.
 */
public class BaseApplication extends Application
{
	private AppBase project = null;
	private SettingsManager settingsManager = null;
	/**
	 * A set, so adding the same URL twice records it once and one removeDownload clears it;
	 * hasDownloads stays true while any URL remains.
	 */
	private Set<String> downloads = new HashSet<String>();

	public AppBase getProject()
	{
		return project;
	}

	public void setProject(AppBase project)
	{
		this.project = project;
	}

	/**
	 * Becomes true after setProject gets a non-null project; setProject(null) makes it false
	 * again.
	 */
	public boolean isConfigured()
	{
		return project != null;
	}

	public AppWebView createWebView(AppBase project, Context context)
	{
		return new AppWebViewImpl(context);
	}

	/** Records a download (by its source URL) as in progress. */
	public void addDownload(String url)
	{
		downloads.add(url);
	}

	public void removeDownload(String url)
	{
		downloads.remove(url);
	}

	public boolean hasDownloads()
	{
		return !downloads.isEmpty();
	}

	public SettingsManager getSettingsManager()
	{
		// Built on the first call, passing this Application, and reused on every later call.
		if (settingsManager == null)
			settingsManager = new SettingsManager(this);
		return settingsManager;
	}

	public SharedPreferences getPreferences()
	{
		// Looked up on each call; this class caches nothing for it.
		return PreferenceManager.getDefaultSharedPreferences(this);
	}
}
