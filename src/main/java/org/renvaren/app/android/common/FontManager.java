/*
 * Turns CSS font declarations into Android typefaces and applies them to text views. Properties
 * come either from the app config by selector, with colour names resolved for the current theme,
 * or straight from a StyleRule. Both paths share the same family, weight and size parsing. Any
 * accepted unit is applied as sp, and a missing or relative size leaves the view's size unchanged.
 */
package org.renvaren.app.android.common;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.renvaren.app.android.common.util.ScreenUtils;
import org.renvaren.app.lib.common.AppBase;
import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.css.Declarations;
import org.renvaren.app.lib.common.css.StyleRule;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * Turns the project's styles (a selector or a style rule) into typefaces and styles text views with them:
 * font-family, font-weight, font-style, font-size (in sp) and color.
 */
public class FontManager
{
	/**
	 * The class keeps no per-call state, only the compiled pattern, so one shared instance serves
	 * all callers.
	 */
	public static final FontManager INSTANCE = new FontManager();

	/**
	 * Must match the whole value: optional spaces, a decimal number (group 1) and an optional px,
	 * pt, sp or dp unit, which is then ignored.
	 */
	private static final Pattern NUMBER = Pattern.compile("\\s*(\\d+(?:\\.\\d+)?)\\s*(px|pt|sp|dp)?\\s*");

	private FontManager()
	{
	}

	public Typeface getTypeface(AppBase app, String selector, Context context)
	{
		AppConfig config = app.getConfig();
		return createTypeface(config.getStyleProperty(selector, "font-family"), getTextStyle(config, selector));
	}

	public Typeface getTypeface(Context context, AppBase app, StyleRule rule)
	{
		// With no rule, the platform default typeface is used.
		if (rule == null)
			return Typeface.DEFAULT;
		return createTypeface(rule.getProperty("font-family"), getTextStyle(app, rule));
	}

	/** The Typeface style (NORMAL, BOLD, ITALIC, BOLD_ITALIC) of the rule. */
	public int getTextStyle(AppBase app, StyleRule rule)
	{
		if (rule == null)
			return Typeface.NORMAL;
		return getTextStyle(rule.getProperty("font-weight"), rule.getProperty("font-style"));
	}

	public void applyFont(AppBase app, TextView view, String selector, Typeface typeface)
	{
		AppConfig config = app.getConfig();
		view.setTypeface(typeface, getTextStyle(config, selector));
		applySize(view, config.getStyleProperty(selector, "font-size"));
	}

	public void applyFont(AppBase app, TextView view, String selector, Context context)
	{
		applyFont(app, view, selector, getTypeface(app, selector, context));
	}

	public void applyStyle(AppBase app, TextView view, StyleRule rule, Context context)
	{
		if (rule == null)
			return;
		view.setTypeface(getTypeface(context, app, rule), getTextStyle(app, rule));
		applySize(view, rule.getProperty("font-size"));
		AppConfig config = app.getConfig();
		// Colour names in the rule's value are replaced by their value for the current theme; a
		// result that does not parse keeps the view's current text colour.
		String color = Declarations.resolveColors(config.getStyleCollection(), "color", rule.getProperty("color"), config.getCurrentTheme());
		if (StringUtil.isNotEmpty(color))
			view.setTextColor(ScreenUtils.parseColorOr(color, view.getCurrentTextColor()));
	}

	private static Typeface createTypeface(String fontFamily, int style)
	{
		String family = null;
		// For example, "'My Font', serif" gives My Font: quotes are removed before trimming.
		if (StringUtil.isNotEmpty(fontFamily))
			family = fontFamily.split(",")[0].replace("\"", "").replace("'", "").trim();	// first of the CSS list
		// An empty family, such as a value of only quotes, falls back to the default typeface for
		// the style.
		if (StringUtil.isEmpty(family))
			return Typeface.defaultFromStyle(style);
		return Typeface.create(family, style);
	}

	private static int getTextStyle(AppConfig config, String selector)
	{
		return getTextStyle(config.getStyleProperty(selector, "font-weight"), config.getStyleProperty(selector, "font-style"));
	}

	private static int getTextStyle(String weight, String fontStyle)
	{
		// A numeric weight of 600 or more is bold, e.g. "700" is bold and "500" is not; "normal"
		// and "lighter" do not match the pattern, parse to 0 and stay normal.
		boolean bold = "bold".equalsIgnoreCase(weight) || "bolder".equalsIgnoreCase(weight) || parseNumber(weight) >= 600;
		boolean italic = "italic".equalsIgnoreCase(fontStyle) || "oblique".equalsIgnoreCase(fontStyle);
		if (bold)
			return italic ? Typeface.BOLD_ITALIC : Typeface.BOLD;
		return italic ? Typeface.ITALIC : Typeface.NORMAL;
	}

	private static void applySize(TextView view, String fontSize)
	{
		float size = parseNumber(fontSize);
		// Zero means unset or unparsed, so "1.2em" leaves the size unchanged, while "12pt" sets 12
		// sp.
		if (size > 0)
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
	}

	// A plain or absolute CSS number ("16", "16px"); 0 for anything else (relative sizes such as "1.2em")
	private static float parseNumber(String value)
	{
		if (value == null)
			return 0;
		Matcher m = NUMBER.matcher(value);
		return m.matches() ? Float.parseFloat(m.group(1)) : 0;
	}
}
