/*
 * Unit tests of StringUtil's number and text helpers and of NumeralUtil's numeral systems. Each
 * case gives an input and the expected output, including the fallback for bad input.
 */
package org.renvaren.app.lib.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class StringUtilTest {
	// Numbers as the app definition, page lists, CSS values and audio durations write them
	@Test
	public void numbers() {
		// Reads the leading digits after trimming: "16px" gives 16 and " 3a" gives 3. No digits
		// gives 0.
		assertEquals(16, StringUtil.parseInt("16px"));
		assertEquals(3, StringUtil.parseInt(" 3a"));
		assertEquals(-2, StringUtil.parseInt("-2"));
		assertEquals(0, StringUtil.parseInt("px"));
		// A value too big for an int gives 0, and isInteger rejects it below.
		assertEquals(0, StringUtil.parseInt("99999999999"));
		assertEquals(0, StringUtil.toInt(null));
		assertTrue(StringUtil.isInteger("+12"));
		assertFalse(StringUtil.isInteger("1.5"));
		assertFalse(StringUtil.isInteger(""));
		assertFalse(StringUtil.isInteger("99999999999"));
		// parseFirstInt skips the leading "p", and parseLastInt takes the number after the dash. A
		// lone "-" gives 0.
		assertEquals(6, StringUtil.parseFirstInt("p6-8"));
		assertEquals(8, StringUtil.parseLastInt("6-8"));
		assertEquals(0, StringUtil.parseLastInt("-"));
		// Gives milliseconds: 1 h 3,600,000 + 2 min 120,000 + 3.5 s 3,500 = 3,723,500.
		assertEquals(3723500, StringUtil.parseTime("1:02:03.5"));
		// A comma works as the decimal mark, so "12,5" is 12.5 s, or 12,500 ms. An unreadable part
		// makes the whole result 0.
		assertEquals(12500, StringUtil.parseTime("12,5"));
		assertEquals(0, StringUtil.parseTime("1:xx"));
		assertEquals("007", StringUtil.padNumber(7, 3));
		// zeroPad never cuts: 1234 keeps four digits when asked for three.
		assertEquals("1234", StringUtil.zeroPad(1234, 3));
		// Only digits are mapped to Arabic-Indic digits; the dash stays.
		assertEquals("\u0661\u0662-\u0663", NumeralUtil.getNumeralSystem("Arabic-Indic").convert("12-3"));
		// System names match without regard to case, with a space or underscore taking the place
		// of a hyphen. An unknown name falls back to WESTERN.
		assertEquals(NumeralSystem.EXTENDED_ARABIC_INDIC, NumeralUtil.getNumeralSystem("extended arabic_indic"));
		assertEquals(NumeralSystem.WESTERN, NumeralUtil.getNumeralSystem("roman"));
	}

	@Test
	public void text() {
		// Runs of separators and the outer spaces yield no empty pieces. A null input gives an
		// empty list.
		assertEquals(Arrays.asList("1", "3-5", "8"), StringUtil.split(" 1  3-5 8 ", ' '));
		assertEquals(Collections.emptyList(), StringUtil.split(null, ' '));
		assertTrue(StringUtil.isLatin("Matthew 5:3"));
		// An Arabic-Indic digit does not stop text counting as Latin, but Arabic letters do.
		assertTrue(StringUtil.isLatin("Mt \u0665"));
		assertFalse(StringUtil.isLatin("\u0645\u062A\u0649"));
		// the same answer as the Latin script of the JVM's Unicode for every letter
		for (int cp = 0; cp <= Character.MAX_CODE_POINT; cp++) {
			// Checks every code point up to Character.MAX_CODE_POINT. A mismatch is reported with
			// the code point in hex.
			if (Character.isLetter(cp))
				assertEquals(Integer.toHexString(cp), Character.UnicodeScript.of(cp) == Character.UnicodeScript.LATIN,
						StringUtil.isLatin(new String(Character.toChars(cp))));
		}
		assertTrue(StringUtil.isColor("#1565C0"));
		assertFalse(StringUtil.isColor("TitlesColor"));
		// The link target is what follows the last "/" or "#".
		assertEquals("I-3", StringUtil.getLinkTarget("file:///android_asset/I-3"));
		assertEquals("R-0", StringUtil.getLinkTarget("page.html#R-0"));
		assertEquals("a.mp3", StringUtil.getFileName("audio/a.mp3"));
		assertEquals("audio", StringUtil.getParentFolder("audio/a.mp3"));
		// The leading slash, the doubled slash and the "./" are removed, and the backslash becomes
		// "/".
		assertEquals("a/b/c.txt", StringUtil.normalizePath("/a//./b\\c.txt"));
		// A no-break space and a newline both become plain spaces.
		assertEquals("a b c", StringUtil.clean(" a\u00A0 b\n c").trim());
		assertEquals("Ab", StringUtil.left("Abc", 2));
		// Normalizing composes "e" plus a combining acute accent into the single character é.
		assertEquals("\u00E9", StringUtil.normalize("e\u0301"));
	}
}
