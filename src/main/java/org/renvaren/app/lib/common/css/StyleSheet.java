/*
 * Keeps an ordered list of style rules with a selector cache in front of a case-insensitive list
 * search. getRule checks the map first; on a miss it scans the list ignoring case and caches the
 * hit under the exact string it was asked for. createRule adds to both the list and the map, and
 * clear and removeRule keep the map in step with the list. The two patterns are compiled once per
 * sheet and reused by parseDeclarationsInto. merge and mergeWithOverride build new rules in which
 * declarations from later arguments win.
 */
package org.renvaren.app.lib.common.css;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.renvaren.app.lib.common.util.StringUtil;

@SuppressWarnings("serial")
public class StyleSheet extends ArrayList<StyleRule>
{
	private Map<String, StyleRule> rulesBySelector;
	private Pattern declarationPattern;
	private Pattern quotedPattern;
	
	public StyleSheet()
	{
		super();
		initPatterns();
	}
	
	public StyleSheet(StyleSheet other)
	{
		super();
		initPatterns();
		for (StyleRule rule : other)
		{
			StyleRule newRule = new StyleRule(rule);
			this.add(newRule);
		}
	}

	public static StyleRule merge(StyleRule innerRule, StyleRule outerRule)
	{
		// The copy keeps the inner rule's selector and metadata; outer declarations overwrite
		// same-named ones and add the rest. Inner "color: red; margin: 0" merged with outer
		// "color: blue" gives color blue, margin 0.
		StyleRule newRule = new StyleRule(innerRule);
		if (outerRule != null)
		{
			for (Declaration outerDec : outerRule.getDeclarations())
			{
				newRule.setProperty(outerDec.getName(), outerDec.getValue());
			}
		}
		return newRule;
	}

	public static StyleRule mergeWithOverride(StyleRule innerRule, StyleRule outerRule, StyleRule overrideRule)
	{
		// Precedence is override over outer over inner.
		StyleRule newRule = merge(innerRule, outerRule);
		if (overrideRule != null)
		{
			for (Declaration overrideDec : overrideRule.getDeclarations())
			{
				newRule.setProperty(overrideDec.getName(), overrideDec.getValue());
			}
		}
		return newRule;
	}
	
	private void initPatterns()
	{
		declarationPattern = Declarations.declarationPattern();
		quotedPattern = Declarations.quotedPattern();
		rulesBySelector = new HashMap<String, StyleRule>();
	}
	
	public StyleRule getRule(String selector)
	{
		StyleRule rule = null;
		
		if (StringUtil.isNotEmpty(selector))
		{
			rule = rulesBySelector.get(selector);
			if (rule == null)
			{
				// Not in the hash table yet: search the list and,
				// if the rule is found, save it in the hash table.
				for (StyleRule aRule : this)
				{
					// The cache key is the selector as requested, so "SPAN.X" and "span.x" can
					// both end up cached for the same rule.
					if (selector.equalsIgnoreCase(aRule.getSelector()))
					{
						rule = aRule;
						rulesBySelector.put(selector, rule);
						break;
					}
				}
			}
		}
		
		return rule;
	}
	
	public StyleRule addOrUpdateRule(String selector, String language, String styles, String kind)
	{
		// An existing rule is reused, and the new text is merged into its declarations; names it
		// does not mention keep their old values.
		StyleRule rule = getOrCreateRule(selector);
		rule.setLanguage(language);
		rule.setKind(kind);
		parseDeclarationsInto(rule, styles);
		return rule;
	}
	
	public void normalizeRules()
	{
		for (StyleRule rule : this)
		{
			rule.mirrorHorizontal();
		}
	}
	
	@Override
	public void clear()
	{
		super.clear();
		rulesBySelector.clear();
	}

	public void removeRule(StyleRule rule)
	{
		if (rule != null)
		{
			this.remove(rule);
			// Removes every map entry pointing at the rule, since getRule may have cached it under
			// several spellings.
			rulesBySelector.values().removeAll(Collections.singleton(rule));
		}
	}

	public void parseDeclarationsInto(StyleRule rule, String styles)
	{
		rule.getDeclarations().parseDeclarations(styles, declarationPattern, quotedPattern);
	}

	public StyleRule getOrCreateRule(String selector)
	{
		StyleRule rule = getRule(selector);
		if (rule == null)
			rule = createRule(selector);
		return rule;
	}

	public StyleRule createRule(String selector)
	{
		// There is no duplicate check: a second call with the same selector adds another rule, and
		// the map then points to the newer one.
		StyleRule rule = new StyleRule(selector);
		this.add(rule);
		rulesBySelector.put(selector, rule);
		return rule;
	}

	public StyleRule createHiddenRule(String language)
	{
		// Hidden rules get an empty selector and are not cached, so getRule, which returns null
		// for empty selectors, never finds them.
		StyleRule rule = new StyleRule("");
		rule.setLanguage(language);
		rule.setHidden(true);
		this.add(rule);
		return rule;
	}

	/** Creates a rule with a label, declarations ("name: value; ...") and kind. */
	public StyleRule addRule(String selector, String label, String declarations, String kind)
	{
		StyleRule rule = createRule(selector);
		rule.setLabel(label);
		rule.setKind(kind);
		parseDeclarationsInto(rule, declarations);
		return rule;
	}

	public StyleRule findRuleByLabel(String label)
	{
		if (StringUtil.isNotEmpty(label))
		{
			for (StyleRule rule : this)
			{
				// Returns the first rule whose label matches ignoring case; a null or empty label
				// finds nothing.
				if (label.equalsIgnoreCase(rule.getLabel()))
					return rule;
			}
		}
		return null;
	}

	public void removeRuleBySelector(String selector)
	{
		StyleRule rule = getRule(selector);
		if (rule != null)
			removeRule(rule);
	}

}
