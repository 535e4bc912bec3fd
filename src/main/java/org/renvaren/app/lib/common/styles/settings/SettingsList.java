/*
 * Holds the settings in page order. addSetting creates a setting with its type set, appends it,
 * and returns it for the caller to fill in.
 */
package org.renvaren.app.lib.common.styles.settings;

import java.util.ArrayList;

import org.renvaren.app.lib.common.lang.LanguageInfo;
import org.renvaren.app.lib.common.lang.Transliterator;

/** The settings shown on the settings page. */
@SuppressWarnings("serial")
public class SettingsList extends ArrayList<LanguageInfo> {
	public LanguageInfo addSetting(Transliterator type) {
		LanguageInfo setting = new LanguageInfo();
		setting.setType(type);
		add(setting);
		return setting;
	}
}
