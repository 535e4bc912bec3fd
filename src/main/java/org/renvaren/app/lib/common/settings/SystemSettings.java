package org.renvaren.app.lib.common.settings;

/** Settings that come from the system. */
public class SystemSettings {
	private String fontFamily = "system";

	public String getFontFamily() {
		return fontFamily;
	}

}
