/*
 * Renders the project's settings list as HTML in the page's web view and keeps the page and stored
 * preferences in step. Links of the form "I-n" pick setting n: list settings open the host's
 * selection list, and checkboxes toggle, save at once and update the page by script.
 * onSettingChanged applies a chosen value. It rebuilds the whole page for the interface language
 * and layout direction settings, and for any other setting updates only that row's summary through
 * JavaScript.
 */
package org.renvaren.app.android.common.fragments;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;

import org.renvaren.app.android.common.BaseActivity;
import org.renvaren.app.lib.common.html.SettingsHtmlBuilder;
import org.renvaren.app.lib.common.lang.LanguageInfo;
import org.renvaren.app.lib.common.styles.settings.SettingsList;
import org.renvaren.app.lib.common.util.StringUtil;

public abstract class SettingsFragment extends PageFragment
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	protected void onPrepareContent()
	{
	}

	@Override
	protected String getBodyClass()
	{
		return "body.settings";
	}
	
	public void onSettingChanged(LanguageInfo setting)
	{
		getSettingsManager().applySetting(setting);
		String key = setting.getKey();
		// These two settings change the language or direction of the whole page, so it is rebuilt
		// rather than patched.
		if (key.equals("interface-language") || key.equals("app-layout-direction")) // Special cases. 
		{
			refreshContent();
		}
		else
		{
			String name = localize(setting.getEntry());
			// escaped for use inside a single-quoted JavaScript string
			if (name != null)
				name = name.replace("\\", "\\\\").replace("'", "\\'");
			SettingsList settings = getSettings();
			// The setting's index in the list names the row for the page's changeSummary function.
			int index = settings.indexOf(setting);
			String JS = "changeSummary(" + index + ", '" + name + "')";
			getContent().runJavaScript(JS);
		}
	}

	protected SettingsList getSettings()
	{
		return getProject().getSettings();
	}

	@SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
	@Override
	protected void onLinkClicked(String strUrl)
	{
		String link = StringUtil.getLinkTarget(strUrl);
		// Other link targets are ignored; "I-3" selects the setting at index 3.
		if (link.startsWith("I-")) {
			int iItem = StringUtil.parseInt(link.substring(2));
			LanguageInfo item = getSettings().get(iItem);
			switch (item.getType()) {
			case LIST:
				BaseActivity activity = (BaseActivity) this.activity;
				activity.showSettingList(item, activity);
				break;
			case CHECKBOX:
				item.setChecked(!item.isChecked());
				SharedPreferences settings = getApplication().getPreferences();
				SharedPreferences.Editor ed = settings.edit();
				ed.putBoolean(item.getKey(), item.isChecked());
				// commit writes at once, so the saved value is in place before the settings
				// manager is notified.
				ed.commit();
				getSettingsManager().onSettingsChanged();
				// For item 3 now checked this runs "changeCheckbox(3, true)".
				String js = "changeCheckbox(" + iItem + ", " + Boolean.toString(item.isChecked()) + ")";
				getContent().runJavaScript(js);
				break;
			}
		}
	}

	@Override
	protected void refreshContent()
	{
		onPrepareContent();
		SettingsHtmlBuilder builder = new SettingsHtmlBuilder(getProject());
		// The builder's HTML is produced after the settings reload, and the old page is cleared
		// before the new one loads.
		getSettingsManager().reload();
		getContent().clear();
		String strHtml = builder.getHtml();
		getContent().loadHtml(strHtml);
	}
}
