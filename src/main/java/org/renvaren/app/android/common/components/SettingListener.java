package org.renvaren.app.android.common.components;

import org.renvaren.app.lib.common.lang.LanguageInfo;

/**
 * Told which value was chosen in a setting's list (BaseActivity.showSettingList).
 */
public interface SettingListener
{
	/**
	 * The value is one of the setting's entry values.
	 */
	void onSettingSelected(LanguageInfo setting, String value);
}
