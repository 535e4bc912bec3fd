package org.renvaren.app.lib.common.styles.themes;

/** A property that every colour of a style collection has a value for. */
public class StyleProperty {
	private String name;

	public StyleProperty(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
