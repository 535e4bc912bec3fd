package org.renvaren.app.lib.common.util;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Null-safe string helpers.
 */
public class StringUtil {
	/**
	 * An optional sign followed by digits. It also matches values past the int range, so callers
	 * still catch NumberFormatException.
	 */
	private static final Pattern INT_PATTERN = Pattern.compile("[-+]?\\d+");
	private static final Pattern DIGITS_PATTERN = Pattern.compile("\\d+");
	private static final Pattern COLOR_PATTERN = Pattern.compile("#(?:[0-9a-fA-F]{6}|[0-9a-fA-F]{8})");
	// The code point ranges of the letters of the Latin script (Unicode's Scripts.txt; what lies between them in a
	// range is no letter)
	private static final int[] LATIN_LETTERS = { 0x0041, 0x00AA, 0x00BA, 0x02B8, 0x02E0, 0x02E4, 0x1D00, 0x1D25,
			0x1D2C, 0x1D5C, 0x1D62, 0x1D65, 0x1D6B, 0x1D77, 0x1D79, 0x1DBE, 0x1E00, 0x1EFF, 0x2071, 0x209C, 0x212A, 0x212B,
			0x2132, 0x2132, 0x214E, 0x2184, 0x2C60, 0x2C7F, 0xA722, 0xA787, 0xA78B, 0xA7FF, 0xAB30, 0xAB64, 0xAB66, 0xAB69,
			0xFB00, 0xFB06, 0xFF21, 0xFF5A };

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}

	public static boolean isNotBlank(String s) {
		return !isBlank(s);
	}

	public static String nullToEmpty(String s) {
		return s == null ? "" : s;
	}

	public static int length(String s) {
		return s == null ? 0 : s.length();
	}

	/** Collapses every run of white space (including no-break spaces) into one space. */
	public static String clean(String s) {
		// The no-break space is listed because Java's \s does not match U+00A0.
		return nullToEmpty(s).replaceAll("[\\s\\u00A0]+", " ");
	}

	/** Unicode canonical composition (NFC). */
	public static String normalize(String s) {
		return Normalizer.normalize(nullToEmpty(s), Normalizer.Form.NFC);
	}

	public static String removeSpaces(String s) {
		return nullToEmpty(s).replaceAll("\\s+", "");
	}

	/** The first len characters of the text. */
	public static String left(String s, int len) {
		if (s == null)
			return "";
		// A negative len gives "", and a len at or beyond the length returns the text unchanged.
		return s.length() <= len ? s : s.substring(0, Math.max(len, 0));
	}

	public static String truncate(String s, int len) {
		return left(s, len);
	}

	/** Pads the text on the left with zeros up to the given length. */
	public static String pad(String s, int len) {
		StringBuilder sb = new StringBuilder(nullToEmpty(s));
		// Text already longer than len is never cut: pad("123", 2) gives "123".
		while (sb.length() < len)
			sb.insert(0, '0');
		return sb.toString();
	}

	public static String padNumber(int n, int len) {
		return pad(Integer.toString(n), len);
	}

	public static String zeroPad(int n, int len) {
		return padNumber(n, len);
	}

	/** Splits the text at each separator, leaving out empty parts. */
	public static List<String> split(String s, char separator) {
		List<String> result = new ArrayList<String>();
		if (s != null) {
			int start = 0;
			// The loop runs one past the end so the last part is added. Empty parts are skipped:
			// "a,,b," gives [a, b].
			for (int i = 0; i <= s.length(); i++) {
				if (i == s.length() || s.charAt(i) == separator) {
					if (i > start)
						result.add(s.substring(start, i));
					start = i + 1;
				}
			}
		}
		return result;
	}

	public static void sort(List<String> list) {
		if (list != null)
			Collections.sort(list);
	}

	public static boolean isInteger(String s) {
		// The pattern rejects spaces and decimals; parseInt then rejects out-of-range values such
		// as "2147483648".
		if (s == null || !INT_PATTERN.matcher(s).matches())
			return false;
		try {
			Integer.parseInt(s);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** True if the text has no letter of a script other than Latin (e.g. no Hebrew or Arabic letter). */
	public static boolean isLatin(String s) {
		if (s != null) {
			// Steps by code point so a surrogate pair counts as one letter. Non-letters such as
			// digits pass, and null or "" gives true.
			for (int i = 0; i < s.length(); ) {
				int cp = s.codePointAt(i);
				if (Character.isLetter(cp) && !isLatinLetter(cp))
					return false;
				i += Character.charCount(cp);
			}
		}
		return true;
	}

	private static boolean isLatinLetter(int cp) {
		// The table holds inclusive start/end pairs, so its length must stay even.
		for (int i = 0; i < LATIN_LETTERS.length; i += 2) {
			if (cp >= LATIN_LETTERS[i] && cp <= LATIN_LETTERS[i + 1])
				return true;
		}
		return false;
	}

	/** True for a colour written as #RRGGBB or #AARRGGBB. */
	public static boolean isColor(String s) {
		return s != null && COLOR_PATTERN.matcher(s.trim()).matches();
	}

	/** The integer at the start of the text ("12", " 3a", "16px"), or 0 if there is none. */
	public static int parseInt(String s) {
		if (s != null) {
			Matcher m = INT_PATTERN.matcher(s.trim());
			// lookingAt anchors at the start of the trimmed text only: "a3" gives 0. An overflow
			// also gives 0.
			if (m.lookingAt()) {
				try {
					return Integer.parseInt(m.group());
				} catch (NumberFormatException e) {
					// out of range
				}
			}
		}
		return 0;
	}

	public static int getIntValue(String s) {
		return parseInt(s);
	}

	public static int parseIntOrZero(String s) {
		return parseInt(s);
	}

	public static int parseIntValue(String s) {
		return parseInt(s);
	}

	public static int parseIntTag(String tag) {
		return parseInt(tag);
	}

	public static int toInt(CharSequence s) {
		return parseInt(s == null ? null : s.toString());
	}

	/** The first run of digits in the text ("6-8" gives 6), or 0. */
	public static int parseFirstInt(CharSequence s) {
		// Digit runs carry no sign: "-5" gives 5.
		List<String> numbers = findNumbers(s);
		return numbers.isEmpty() ? 0 : parseInt(numbers.get(0));
	}

	/** The last run of digits in the text ("6-8" gives 8), or 0. */
	public static int parseLastInt(CharSequence s) {
		List<String> numbers = findNumbers(s);
		return numbers.isEmpty() ? 0 : parseInt(numbers.get(numbers.size() - 1));
	}

	private static List<String> findNumbers(CharSequence s) {
		List<String> numbers = new ArrayList<String>();
		if (s != null) {
			Matcher m = DIGITS_PATTERN.matcher(s);
			while (m.find())
				numbers.add(m.group());
		}
		return numbers;
	}

	/** Parses "h:mm:ss.fff", "mm:ss(.fff)" or seconds ("12.5") into milliseconds; 0 if not a time. */
	public static int parseTime(String s) {
		if (isBlank(s))
			return 0;
		double seconds = 0;
		try {
			// Each colon part multiplies the total so far by 60. For example, "1:02:03,5" gives
			// ((1*60)+2)*60+3.5 = 3723.5 s, which is 3723500 ms. An empty part such as "1::2"
			// gives 0.
			for (String part : s.trim().replace(',', '.').split(":"))
				seconds = seconds * 60 + Double.parseDouble(part);
		} catch (NumberFormatException e) {
			return 0;
		}
		return (int) Math.round(seconds * 1000);
	}

	/** The target of a link: the part after the last '/' or '#' ("file:///x/I-3" gives "I-3"). */
	public static String getLinkTarget(String url) {
		String s = nullToEmpty(url);
		// With neither '/' nor '#', -1 + 1 = 0 keeps the whole text.
		return s.substring(Math.max(s.lastIndexOf('/'), s.lastIndexOf('#')) + 1);
	}

	/** The file name of a path or URL (after the last '/'). */
	public static String getFileName(String path) {
		String s = nullToEmpty(path);
		return s.substring(s.lastIndexOf('/') + 1);
	}

	/** The folder part of a path (before the last '/'), or "" if there is none. */
	public static String getParentFolder(String path) {
		String s = nullToEmpty(path);
		int pos = s.lastIndexOf('/');
		// A slash at position 0 gives "", not "/".
		return pos > 0 ? s.substring(0, pos) : "";
	}

	/** Uses '/' as separator, without doubled separators, "./" segments or a leading '/'. */
	public static String normalizePath(String path) {
		// Doubled slashes collapse first, so ".//x" becomes "./x" and then "x".
		String s = nullToEmpty(path).replace('\\', '/').replaceAll("/{2,}", "/");
		// Only a "./" at the start or after a '/' goes; "../" stays.
		s = s.replaceAll("(?<=^|/)\\./", "");
		return s.startsWith("/") ? s.substring(1) : s;
	}
}
