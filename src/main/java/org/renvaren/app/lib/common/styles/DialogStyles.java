/*
 * Keeps the app's dialog style rules in step with a fixed table. applyDialogStyles walks
 * STYLE_TABLE row by row. Rows with a selector are matched by that selector: their declarations
 * are overwritten, or the rule is added if missing. Rows with an empty selector act as group
 * headings and are matched by label instead. Every rule the loop touches ends with kind "text" and
 * only the app-level scope.
 */
package org.renvaren.app.lib.common.styles;

import java.util.EnumSet;

import org.renvaren.app.lib.common.AppBase;
import org.renvaren.app.lib.common.css.Scope;
import org.renvaren.app.lib.common.css.StyleRule;
import org.renvaren.app.lib.common.util.StringUtil;

public class DialogStyles {
	/** Common style entries for use in dialogs. */
	private static final String[][] STYLE_TABLE = {
			/* First column is selector 
			 * Second column is label 
			 * Third column is properties */
			{"", "Settings", ""}, 
				{"body.settings", "Settings Body", "margin-top: 6px; margin-bottom: 6px; margin-left: 0; margin-right: 0; background-color: BackgroundColor; font-size: 16px;"},
				{"body.settings-list", "Settings List Body", "margin-top: 6px; margin-bottom: 6px; margin-left: 3px; margin-right: 3px; background-color: DialogBackgroundColor; font-size: 16px;"},
				{"div.settings-category", "Settings Category", "color: TitlesColor; font-weight:bold; margin-top:12px; margin-left: 6px; margin-right: 6px;"},
				{"div.settings-item", "Settings Item", "padding: 16px;"},
				{"div.settings-separator", "Settings Separator", "border-top: 1px solid SettingsSeparatorColor;"},
				{"div.settings-title", "Settings Item Title", "color: SettingsTitleColor;"},
				{"div.settings-summary", "Settings Item Summary", "color: SettingsSummaryColor; font-size: 90%; margin-top: 2px;"},
				{"div.settings-checkbox-right", "Settings Checkbox", "float:right; overflow:hidden; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px;"},
				{"div.settings-checkbox-left", "Settings Checkbox", "float:left; overflow:hidden; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px;"},
				{"div.settings-list-title", "Settings List Title", "color: TitlesColor; font-size: 20px; font-weight:bold; margin-top:12px; margin-bottom: 16px;"},
				{"div.settings-list-entry", "Settings List Entry", "margin-top: 16px; margin-bottom: 16px;"},
				{"div.settings-list-entry-name", "Settings List Entry Name", "color: SettingsTitleColor; overflow:hidden; font-size: 18px; margin-top: 6px;"},
				{"div.settings-radio-left", "Settings Radio Button", "float:left; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px;"},
				{"div.settings-radio-right", "Settings Radio Button", "float:right; width: 28px; margin-left: 3px; margin-right: 3px; margin-top: 0px;"},
			{"", "Message Box", ""}, 
				{"body.message", "Message Box Body", "margin: 0; background-color: white; font-size: 16px;"},
				{"div.message-title", "Message Box Title", "padding-left:20px; padding-right:20px; padding-bottom:8px; color: rgba(0,0,0,0.9); font-weight:bold; font-size: 125%;"},
				{"div.message-text", "Message Box Text", "padding-left:20px; padding-right:20px; color: rgba(0,0,0,0.75); font-size: 100%;"},
				{"div.message-checkbox", "Message Box Checkbox Block", "padding-left:20px; padding-right:20px; padding-top:24px; padding-bottom:12px;"},
				{"div.message-checkbox-caption", "Message Box Checkbox Caption", "color: rgba(0,0,0,0.75); font-size: 100%; overflow: hidden;"},
				{"div.message-checkbox-left", "Message Box Checkbox", "float:left; overflow:hidden; width: 28px; margin-left: 1px; margin-right: 3px; margin-top: 0px;"},
				{"div.message-checkbox-right", "Message Box Checkbox", "float:right; overflow:hidden; width: 28px; margin-left: 3px; margin-right: 1px; margin-top: 0px;"},
				{"div.message-footer", "Message Box Footer", "position: absolute; bottom: 0; margin: 0; min-height: 52px; width: 100%;"},
				{"button.message-button", "Message Box Button", "color: TitlesColor; background-color: transparent; font-weight: bold; letter-spacing: .08929em; text-transform: uppercase; height: 36px; min-width: 64px; vertical-align: middle; border: none; outline: none; padding: 0 16px;"},
			};

	/**
	 * Applies the common dialog styles to the app, adding missing rules
	 * and updating the declarations of existing ones.
	 * 
	 * @param app the application to apply the styles to
	 */
	public static void applyDialogStyles(AppBase app) {
		// Rows are visited in table order, so each heading row is handled before the rules listed
		// beneath it.
		for (String[] row : STYLE_TABLE) {
			StyleRule rule;
			// A fresh set is built for each row, so no two rules are handed the same set instance.
			EnumSet<Scope> levels = EnumSet.noneOf(Scope.class);
			
			levels.add(Scope.APP_LEVEL);
	      // Columns are read by position (0 selector, 1 label, 2 declarations), so every table row
	      // must hold at least three entries.
	      String selector = row[0];
      	String label = row[1];
      	String properties = row[2];
	      
			// A non-empty selector marks a real rule; the empty selector in rows such as {"",
			// "Settings", ""} marks a heading.
			if (StringUtil.isNotEmpty(selector)) {
				// For example, when "body.settings" already exists, its declarations are replaced
				// by the table text, discarding any earlier edits to it. Otherwise a rule with
				// that selector, label and declarations is added.
				rule = app.getRules().getRule(selector);
				if (rule != null)
					rule.setDeclarations(properties);
				else
					rule = app.getRules().addRule(selector, label, properties, "text");
				// Only selector rows are flagged custom; heading rows keep whatever flag they
				// already had.
				rule.setCustom(true);
			} else {
				// Find rule by label
				rule = app.getRules().findRuleByLabel(label);
				// Headings all share the empty selector, so they are matched by label. An existing
				// heading keeps its declarations, and a missing one is added with empty
				// declarations. Labels such as "Settings Checkbox" repeat, but those rows have
				// selectors and never reach this lookup.
				if (rule == null)
					rule = app.getRules().addRule(selector, label, properties, "text");
			}
			// This runs after both branches, so even a pre-existing heading found by label is
			// forced to kind "text" and app-level scope.
			rule.setKind("text");
			rule.setLevels(levels);
		}
	}

}
