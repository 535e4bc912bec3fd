package org.renvaren.app.android.common;

import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.renvaren.app.lib.common.AppBase;
import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.lang.LanguageInfo;
import org.renvaren.app.lib.common.lang.Transliterator;
import org.renvaren.app.lib.scripture.config.Project;

/**
 * Carries the user's settings (stored in the app's preferences under the setting's key) into the project,
 * under the names the app reads them by.
 */
public class SettingsManager
{
	// Setting key -> app setting/feature it sets, where the names differ (Publication.buildSettings reads its defaults there)
	private static final Map<String, String> TARGET_NAMES = new HashMap<String, String>();
	/**
	 * Keys not listed here are used unchanged as the target name.
	 */
	static
	{
		TARGET_NAMES.put("verse-numbers", "show-verse-numbers");
		TARGET_NAMES.put("red-letters", "show-red-letters");
		TARGET_NAMES.put("glossary-words", "show-glossary-words");
		TARGET_NAMES.put("book-selection", "book-select");
		TARGET_NAMES.put("verse-selection", "show-verse-selector");
		TARGET_NAMES.put("show-border", "border-enabled");
		TARGET_NAMES.put("app-layout-direction", "layout-direction");
	}

	private BaseApplication app;

	public SettingsManager(BaseApplication app)
	{
		this.app = app;
	}

	/** Writes the setting's current value into the project's settings (features). */
	public void applySetting(LanguageInfo setting)
	{
		AppBase project = app.getProject();
		String value = setting.getValue();
		// With no project or no value nothing is written, so a null value never reaches the
		// config.
		if (project == null || value == null)
			return;
		String name = TARGET_NAMES.containsKey(setting.getKey()) ? TARGET_NAMES.get(setting.getKey()) : setting.getKey();
		AppConfig config = project.getConfig();
		// For a Project, "border-enabled" goes into the user settings' attributes. Every other
		// name, and any other config, goes to a feature.
		if (name.equals("border-enabled") && config instanceof Project)
			((Project) config).getUserSettings().setAttribute(name, value);
		else
			config.setFeature(name, value);
	}

	/** The stored settings were changed: the project takes their values. */
	public void onSettingsChanged()
	{
		reload();
	}

	/** Reads the stored value of each setting (its default when none is stored) and applies it. */
	public void reload()
	{
		AppBase project = app.getProject();
		if (project == null)
			return;
		SharedPreferences prefs = app.getPreferences();
		for (LanguageInfo setting : project.getSettings())
		{
			String key = setting.getKey();
			// A stored value wins. Checkboxes are stored as booleans and the rest as strings.
			if (prefs.contains(key))
			{
				if (setting.getType() == Transliterator.CHECKBOX)
					setting.setChecked(prefs.getBoolean(key, false));
				else
					setting.setValue(prefs.getString(key, null));
			}
			else if (!setting.hasValue())
				setting.setValue(setting.getDefaultValue());
			// Every setting is applied, whether or not it changed.
			applySetting(setting);
		}
	}
}
