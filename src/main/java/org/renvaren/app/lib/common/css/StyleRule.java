/*
 * Represents one CSS rule: a selector and its declarations, held through StyleBase, plus language,
 * kind, label, scope levels and visibility. render clears the caller's StringBuilder and writes
 * the selector block from formatDeclarations, in multi-line or single-line form. mirrorHorizontal
 * swaps left and right in padding, text-align and float. equals treats two rules as equal when
 * their selectors, languages and declaration values match.
 */
package org.renvaren.app.lib.common.css;

import java.util.EnumSet;

import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.common.styles.css.StyleType;
import org.renvaren.app.lib.common.styles.themes.StyleCollection;

public class StyleRule extends StyleBase
{
	private String selector;
	private String language;
	private String kind;
	private String label;
	private EnumSet<Scope> levels;
	private Visibility visibility;
	
	public StyleRule(String selector)
	{
		this.selector = selector;
		// New rules start at app-level scope with visibility NONE.
		initDefaults();
	}
	
	private void initDefaults()
	{
		levels = EnumSet.of(Scope.APP_LEVEL);
		visibility = Visibility.NONE;
	}
	
	public StyleRule(StyleRule rule)
	{
		// Defaults are set first, so a null source still gives a rule with app-level scope, though
		// its selector stays null.
		initDefaults();
		if (rule != null)
		{
			this.selector = rule.getSelector();
			this.language = rule.getLanguage();
			this.kind = rule.getKind();
			this.label = rule.getLabel();
			// levels refers to the same EnumSet as the source rule's.
			this.levels = rule.getLevels();
			this.visibility = rule.getVisibility();
			for (Declaration dec : rule.getDeclarations())
			{
				setProperty(dec.getName(), dec.getValue());
			}
		}
	}
	
	public String getSelector()
	{
		return selector;
	}

	public String render(StyleCollection styles, String theme, LineMode lineMode, StringBuilder sb)
	{
		// The buffer is emptied so that only this rule's text is returned and left in sb.
		if (sb.length() > 0)
			sb.delete(0, sb.length());
		
		String declarationList = formatDeclarations(styles, theme, lineMode);
		
		// With the declaration text "color: red; ", SINGLE_LINE gives "span.x { color: red; }",
		// while MULTI_LINE puts the selector line, the declaration lines and the closing brace on
		// separate CRLF lines.
		switch (lineMode)
		{
			case MULTI_LINE:
				sb.append(this.getSelector()).append(" {").append("\r\n");
				sb.append(declarationList).append("}").append("\r\n");
				break;
			case SINGLE_LINE:
				sb.append(this.getSelector()).append(" { ");
				sb.append(declarationList).append("}");
				break;
		}
		
		return sb.toString();
	}

	public void setLanguage(String language) {
		this.language = language;
	}

	public void setLevels(EnumSet<Scope> levels) {
		this.levels = levels;
	}

	public void setVisibility(Visibility visibility) {
		this.visibility = visibility;
	}

	public String getLanguage() {
		return language;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public boolean hasLanguage() {
		return StringUtil.isNotEmpty(language);
	}

	public void mirrorHorizontal()
	{
		String v;
		// Both paddings are read before either is written, so the swap never reads its own output;
		// if one side is absent, the other side is removed. For example, padding-left: 4px alone
		// becomes padding-right: 4px.
		v = getProperty("padding-left");
		String left = v;
		v = getProperty("padding-right");
		String right = v;
		if (right != null)
			setProperty("padding-left", right);
		else
			removeProperty("padding-left");
		if (left != null)
			setProperty("padding-right", left);
		else
			removeProperty("padding-right");
		
		v = getProperty("text-align");
		if (v != null)
		{
			// Only exact "left" and "right" are flipped; center, justify or other case stays as it
			// is.
			if (v.equals("left"))
				setProperty("text-align", "right");
			else if (v.equals("right"))
				setProperty("text-align", "left");
		}

		v = getProperty("float");
		if (v != null)
		{
			if (v.equals("left"))
				setProperty("float", "right");
			else if (v.equals("right"))
				setProperty("float", "left");
		}
	}

	public boolean hasSelector() {
		return StringUtil.isNotBlank(selector);
	}

	@Override
	public boolean equals(Object other)
	{
		boolean result = false;
		if (other instanceof StyleRule)
		{
			StyleRule rule = (StyleRule)other;
			
			// A missing language counts as empty, so null and "" compare equal.
			String outerLanguage = rule.hasLanguage() ? rule.getLanguage() : "";
			String ourLanguage = this.hasLanguage() ? this.getLanguage() : "";
			result =
					rule.getSelector().equals(this.getSelector()) &&
					outerLanguage.equals(ourLanguage);
			if (result)
			{
				// Equal selector and language, plus literal equality of all declarations.
				result = rule.getDeclarations().size() == getDeclarations().size();
				if (result)
				{
					for (Declaration dec : getDeclarations())
					{
						String value = rule.getProperty(dec.getName());
						if (!dec.getValue().equals(value))
							result = false;
					}
				}
			}
		}
		return result;
	}

	public String getKind() {
		return kind;
	}

	public Visibility getVisibility() {
		return visibility;
	}

	public boolean isUi() {
		// The kind is matched ignoring case, so "UI" counts.
		return StringUtil.isNotEmpty(kind) && kind.equalsIgnoreCase("ui");
	}
	public boolean isCustom() {
		return StringUtil.isNotEmpty(kind) && kind.equalsIgnoreCase("custom");
	}

	public EnumSet<Scope> getLevels() {
		return levels;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public boolean isClassSelector() {
		// Any dot counts, so both "span.x" and "p .note" qualify.
		return selector != null && selector.contains(".");
	}

	/** CHARACTER_STYLE for "span.x", PARAGRAPH_STYLE for "div.x", NONE for other selectors. */
	public StyleType getStyleType() {
		if (selector != null && selector.startsWith("span."))
			return StyleType.CHARACTER_STYLE;
		if (selector != null && selector.startsWith("div."))
			return StyleType.PARAGRAPH_STYLE;
		return StyleType.NONE;
	}

	public boolean isForBook() {
		// A null levels set, which setLevels can store, means no scope.
		return levels != null && levels.contains(Scope.BOOK_LEVEL);
	}

	public boolean isForBookCollection() {
		return levels != null && levels.contains(Scope.BOOK_COLLECTION_LEVEL);
	}
}
