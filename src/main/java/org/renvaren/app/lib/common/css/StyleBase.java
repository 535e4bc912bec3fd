package org.renvaren.app.lib.common.css;

import org.renvaren.app.lib.common.styles.themes.StyleCollection;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * A set of CSS declarations (the base of style rules and font faces).
 */
public class StyleBase {
	/**
	 * getDeclarations hands out this object itself, so changes through it affect the rule.
	 */
	private Declarations declarations = new Declarations();
	private boolean hidden;
	/** Set on rules that the app adds or changes itself. */
	private boolean custom;

	public Declarations getDeclarations() {
		return declarations;
	}

	/** The value of the property, or null if it is not declared. */
	public String getProperty(String name) {
		return declarations.getProperty(name);
	}

	public void setProperty(String name, String value) {
		declarations.setProperty(name, value);
	}

	public void removeProperty(String name) {
		declarations.removeProperty(name);
	}

	/** Replaces all declarations with those parsed from the text ("name: value; ..."). */
	public void setDeclarations(String text) {
		// Cleared first, so no declaration missing from the text survives.
		declarations.clear();
		declarations.parse(text);
	}

	public String formatDeclarations(StyleCollection styles, String theme, LineMode lineMode) {
		return declarations.format(styles, theme, lineMode);
	}

	/** The integer at the start of the property's value ("16px" gives 16), 0 if none. */
	public int getIntValue(String name) {
		return StringUtil.parseInt(getProperty(name));
	}

	/**
	 * Both flags are only set in this class.
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	public void setCustom(boolean custom) {
		this.custom = custom;
	}
}
