package org.renvaren.app.lib.common.model.themes;

/** A colour theme of the app (e.g. "Normal", "Sepia", "Dark"). */
public class Theme {
	private String name;
	private boolean isDefault;

	public Theme(String name, boolean isDefault) {
		this.name = name;
		this.isDefault = isDefault;
	}

	public String getName() {
		return name;
	}

	public boolean isDefault() {
		return isDefault;
	}
}
