/*
 * Parses inline CSS text into an ordered list of Declaration objects and formats the list back to
 * text, optionally swapping colour names for their theme values. parse hands the text to
 * parseDeclarations, which masks colons and semicolons inside single quotes, finds each name:value
 * match and stores it through setProperty. Names are kept unique ignoring case: setProperty
 * updates the first declaration findProperty returns and appends only when none matches, so a
 * repeated name keeps its first position and takes its last value.
 */
package org.renvaren.app.lib.common.css;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.common.styles.themes.PropertySet;
import org.renvaren.app.lib.common.styles.themes.StyleCollection;

@SuppressWarnings("serial")
public class Declarations extends ArrayList<Declaration>
{
	public Declarations()
	{
		super();
	}
	
	public Declarations(String styleString)
	{
		// Parses at once; null or empty text leaves the list empty.
		parse(styleString);
	}
	
	public Declarations(Declarations other)
	{
		// Copies through setProperty, so source names that differ only by case collapse into one
		// declaration.
		for (Declaration dec : other)
			setProperty(dec.getName(), dec.getValue());
	}
	
	protected static Pattern declarationPattern()
	{
		// Group 1 is a name made of letters and hyphens, and group 2 is the value, matched lazily
		// up to the next semicolon or the end of the text; "color: red; margin: 0" yields (color,
		// " red") and (margin, " 0"), and Declaration.setValue later trims the leading spaces.
		return Pattern.compile("((?:[a-zA-Z]|-)+):(.*?)(?:;|$)", 0);
	}

	protected static Pattern quotedPattern()
	{
		return Pattern.compile("'[^']*'");
	}

	public String format(StyleCollection styles, String theme, LineMode lineMode)
	{
		StringBuilder sb = new StringBuilder();
		sb.setLength(0);
		
		for (Declaration dec : this)
		{
			String name = dec.getName();
			String value = dec.getValue();
			
			if (styles != null)
				value = resolveColors(styles, name, value, theme);
			
			// In a content value, a doubled backslash before a quote becomes a single one: the
			// regex matches one backslash plus quote, and the replacement writes a bare quote.
			if (name.equals("content") && value.contains("\\\\\'"))
			{
				value = value.replaceAll("\\\\\'", "\\'");
			}

			// MULTI_LINE gives one indented line per declaration, ending in CRLF; SINGLE_LINE
			// joins the declarations as "name: value; ", which leaves a trailing space.
			switch (lineMode)
			{
				case MULTI_LINE:
					sb.append("    ").append(name).append(": ").append(value).append(";").append("\r\n");
					break;
				case SINGLE_LINE:
					sb.append(name).append(": ").append(value).append("; ");
					break;
			}
		}
		
		return sb.toString();
	}
	
	/** The value with the names of the collection's colours replaced by their value for the theme. */
	public static String resolveColors(StyleCollection styles, String name, String value, String theme)
	{
		// For any name containing "color", such as background-color, the whole value is taken as a
		// colour name; a value with no matching property set is returned unchanged.
		if (name.contains("color"))
		{
			PropertySet ps = styles.getPropertySet(value);
			if (ps != null)
				value = ps.lookupValue(theme);
		}
		else if (name.equals("box-shadow") || name.equals("border-top") || name.equals("border-bottom"))
		{
			// Here the value can mix colour names with lengths and keywords, so each non-empty set
			// name found anywhere in it is replaced, trying the sets in collection order.
			for (PropertySet ps : styles)
			{
				String n = ps.getName();
				if (StringUtil.isNotEmpty(n) && value.contains(n))
				{
					value = value.replace(n, ps.lookupValue(theme));
				}
			}
		}
		return value;
	}

	public String formatSimple(LineMode lineMode)
	{
		// A null collection makes format skip colour resolution, so the theme argument goes
		// unused.
		return format(null, "", lineMode);
	}
	
	public void removeProperty(String name)
	{
		Declaration dec = findProperty(name);
		if (dec != null)
			this.remove(dec);
	}
	
	public void setProperty(String name, String value)
	{
		Declaration dec = findProperty(name);
		if (dec == null)
		{
			dec = new Declaration();
			dec.setName(name);
			this.add(dec);
		}
		dec.setValue(value);
	}
	
	protected void parseDeclarations(String s, Pattern declarationPattern, Pattern quotedPattern)
	{
		if (StringUtil.isNotEmpty(s))
		{
			// First, find each section of text that's surrounded by single quotes (').
			// Such a section might contain a semicolon (;) or a colon (:), and that would
			// confuse the pattern matching, so the matched character is replaced by a marker
			// (@@@ stands for a colon). The markers are turned back into the original
			// characters after matching is complete.
			
			boolean quotesReplaced = false;
			Matcher m = quotedPattern.matcher(s);
			StringBuffer sb = new StringBuffer(s.length());
			while (m.find())
			{
				String quoted = m.group().replace(";", "\u00c2\u00a3\u00c2\u00a3\u00c2\u00a3").replace(":", "@@@");
				// quoteReplacement makes appendReplacement copy any $ or backslash in the quoted
				// text literally.
				m.appendReplacement(sb, Matcher.quoteReplacement(quoted));
				quotesReplaced = true;
			}
			m.appendTail(sb);
			
			// match each "name: value" declaration, restoring the replaced characters:
			m = declarationPattern.matcher(sb.toString());
			while (m.find())
			{
				String name = m.group(1);
				String value = m.group(2);
				if (name != null && value != null)
				{
					// Markers are turned back only if a quoted section was seen, so text without
					// quotes passes through unchanged.
					if (quotesReplaced)
					{
						value = value.replaceAll("\u00c2\u00a3\u00c2\u00a3\u00c2\u00a3", ";");
						value = value.replaceAll("@@@", ":");
					}
					setProperty(name, value);
				}
			}
		}
	}
	
	public Declaration findProperty(String name)
	{
		Declaration foundDec = null;
		for (Declaration dec : this)
		{
			// The match ignores case, so "Color" finds a "color" declaration, and the first match
			// wins.
			if (dec.getName().equalsIgnoreCase(name))
			{
				foundDec = dec;
				break;
			}
		}
		return foundDec;
	}
	
	public String getProperty(String name)
	{
		String value = null;
		// Returns null only when no declaration has the name, which lets callers tell an absent
		// property from an empty one.
		Declaration dec = findProperty(name);
		if (dec != null)
			value = dec.getValue();
		return value;
	}
	
	public void parse(String styleString)
	{
		// Compiles both patterns on each call; StyleSheet compiles them once and calls
		// parseDeclarations directly.
		parseDeclarations(styleString, declarationPattern(), quotedPattern());
	}
}
