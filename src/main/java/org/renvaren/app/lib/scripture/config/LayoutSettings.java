/*
 * Holds the text settings of a collection or a book: font family and size, direction, numeral
 * system, language code, keyboard id and a style sheet of its own. The fields start as left to
 * right, Western digits, size 0 and empty strings. isDefault starts true and changes only through
 * setDefault.
 */
package org.renvaren.app.lib.scripture.config;

import org.renvaren.app.lib.common.css.StyleSheet;
import org.renvaren.app.lib.common.styles.TextDirection;
import org.renvaren.app.lib.common.util.NumeralSystem;

// The text settings of a collection or a book; "default" (inherited) until the app definition sets something on it
public class LayoutSettings {
	private boolean enabled = false;
	private boolean isDefault = true;
	/**
	 * Each instance has its own sheet. Project.getStyle reads a book's sheet for overrides of the
	 * collection and app rules.
	 */
	private StyleSheet styleSheet = new StyleSheet();
	private String fontFamily = "";
	private TextDirection textDirection = TextDirection.LEFT_TO_RIGHT;
	private int fontSize = 0;
	private NumeralSystem numeralSystem = NumeralSystem.WESTERN;
	private String languageCode = "";
	private String keyboardId = "";

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}

	// The text runs right to left
	public boolean isRightToLeft() {
		// Any other value, including null after setTextDirection(null), counts as left to right.
		return textDirection == TextDirection.RIGHT_TO_LEFT;
	}

	// The number written with the digits of the numeral system
	public String formatNumber(String number) {
		// After setNumeralSystem(null) the number is returned as given.
		return (numeralSystem != null) ? numeralSystem.convert(number) : number;
	}

	public StyleSheet getStyleSheet() {
		return styleSheet;
	}

	public String getFontFamily() {
		return fontFamily;
	}

	public void setFontFamily(String fontFamily) {
		this.fontFamily = fontFamily;
	}

	public void setTextDirection(TextDirection textDirection) {
		this.textDirection = textDirection;
	}

	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public void setNumeralSystem(NumeralSystem numeralSystem) {
		this.numeralSystem = numeralSystem;
	}

	public void setLanguageCode(String languageCode) {
		this.languageCode = languageCode;
	}

	public void setKeyboardId(String keyboardId) {
		this.keyboardId = keyboardId;
	}
}
