/*
 * Renders the app's settings list as an APP page, rebuilt from scratch on every getHtml call. The
 * head gets the app's rules, coloured through the app config, plus one link rule and two scripts.
 * The body gets, for each setting in list order, a category heading when the category changes,
 * then a link block with a title, a summary and, for checkbox settings, a checkbox, then a
 * separator. The setting's index is used in its href and in the ids "check-n" and "summary-n", so
 * all three point to the same setting.
 */
package org.renvaren.app.lib.common.html;

import org.renvaren.app.lib.common.AppBase;
import org.renvaren.app.lib.common.lang.LanguageInfo;
import org.renvaren.app.lib.common.lang.Transliterator;
import org.renvaren.app.lib.common.styles.DialogStyles;
import org.renvaren.app.lib.common.styles.settings.SettingsList;
import org.renvaren.app.lib.common.util.StringUtil;

// The settings page: the app's settings by category. A tap on a setting opens the link "I-n" (n = its index in
// the settings list); the page's scripts changeSummary and changeCheckbox show a changed value.
public class SettingsHtmlBuilder extends HtmlBuilder {
	private AppBase app;

	public SettingsHtmlBuilder(AppBase app) {
		super(OutputType.APP);
		this.app = app;
		DialogStyles.applyDialogStyles(app);	// the page's rules (div.settings-item ...) among the app's rules
	}

	// Builds the page from the settings' current values
	@Override
	public String getHtml() {
		// Only the value 1 makes the page right-to-left; any other value leaves it left-to-right.
		boolean rtl = app.getConfig().getIntSettings().getInt("layout-direction", 0) == 1;

		// Needed because the page is written into the inherited buffer; without it a second call
		// would append a second page.
		clear();
		writeHtmlStart();
		writeHeadStart();
		writeMetaTags();
		writeStyleStart();
		// No user sheet is passed, so only the app's rules are written.
		writeStyles(app.getRules(), app.getConfig(), null, getStyleMode());
		writeLine("a.settings-link { text-decoration: none; display: block; }");
		writeStyleEnd();
		writeLine("<script>");
		writeLine("function changeSummary(id, text) { var el = document.getElementById('summary-' + id); if (el) el.innerHTML = text; }");
		writeLine("function changeCheckbox(id, checked) { var el = document.getElementById('check-' + id); if (el) el.checked = checked; }");
		writeLine("</script>");
		writeHeadEnd();
		writeLine("<body class=\"settings\"" + (rtl ? " dir=\"rtl\"" : "") + ">");

		SettingsList settings = app.getSettings();
		String category = null;
		for (int i = 0; i < settings.size(); i++) {
			LanguageInfo setting = settings.get(i);
			// A heading appears only when the category differs from the previous one. A null
			// category writes none, and a category that returns later gets a new heading: A, A, B,
			// A gives headings A, B, A.
			if (setting.getCategory() != null && !setting.getCategory().equals(category)) {
				category = setting.getCategory();
				writeLine(wrapDiv(divStart("settings-category"), getString(category)));
			}
			boolean checkbox = setting.getType() == Transliterator.CHECKBOX;
			// A checkbox shows its summary; a list setting shows its entry.
			String summary = checkbox ? setting.getSummary() : setting.getEntry();

			writeLine("<a class=\"settings-link\" href=\"I-" + i + "\">");
			writeLine(divStart("settings-item"));
			// The checkbox sits on the left for right-to-left pages. pointer-events none lets a
			// tap on it reach the surrounding link.
			if (checkbox)
				writeLine(wrapDiv(divStart(rtl ? "settings-checkbox-left" : "settings-checkbox-right"),
						"<input type=\"checkbox\" id=\"check-" + i + "\" style=\"pointer-events: none;\""
						+ (setting.isChecked() ? " checked" : "") + "/>"));
			writeLine(wrapDiv(divStart("settings-title"), getString(setting.getTitle())));
			// The summary div is always written, even when empty, so changeSummary can find
			// summary-n later.
			writeLine("<div class=\"settings-summary\" id=\"summary-" + i + "\">"
					+ (StringUtil.isNotEmpty(summary) ? getString(summary) : "") + "</div>");
			writeLine(divEnd());
			writeLine("</a>");
			writeLine(wrapDiv(divStart("settings-separator"), ""));
		}

		writeBodyEnd();
		writeHtmlEnd();
		// Must call super: calling getHtml here would rebuild the page again and never return.
		return super.getHtml();
	}
}
