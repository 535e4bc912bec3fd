package org.renvaren.app.lib.common.util;

/**
 * Decimal digit sets, each given by its zero digit (the other nine follow it in Unicode).
 */
public enum NumeralSystem {
	WESTERN('0'),
	ARABIC_INDIC('\u0660'),
	EXTENDED_ARABIC_INDIC('\u06F0'),
	DEVANAGARI('\u0966'),
	BENGALI('\u09E6'),
	GURMUKHI('\u0A66'),
	GUJARATI('\u0AE6'),
	ORIYA('\u0B66'),
	TAMIL('\u0BE6'),
	TELUGU('\u0C66'),
	KANNADA('\u0CE6'),
	MALAYALAM('\u0D66'),
	THAI('\u0E50'),
	LAO('\u0ED0'),
	TIBETAN('\u0F20'),
	MYANMAR('\u1040'),
	KHMER('\u17E0');

	private char zero;

	NumeralSystem(char zero) {
		this.zero = zero;
	}

	/** Replaces each ASCII digit of the text with the digit of this system. */
	public String convert(String text) {
		if (text == null || this == WESTERN)
			return text;
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			sb.append((ch >= '0' && ch <= '9') ? (char) (zero + (ch - '0')) : ch);
		}
		return sb.toString();
	}
}
