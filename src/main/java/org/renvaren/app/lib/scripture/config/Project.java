package org.renvaren.app.lib.scripture.config;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.AppConfig;
import org.renvaren.app.lib.common.css.StyleRule;
import org.renvaren.app.lib.common.css.StyleSheet;
import org.renvaren.app.lib.common.model.themes.Theme;
import org.renvaren.app.lib.common.styles.AttributeMap;
import org.renvaren.app.lib.common.styles.FeatureSet;
import org.renvaren.app.lib.common.styles.ResourceItem;
import org.renvaren.app.lib.common.styles.themes.StyleCollection;
import org.renvaren.app.lib.common.styles.themes.StyleProperty;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.html.LayoutMode;
import org.renvaren.app.lib.project.styles.StyleRegistry;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;

/**
 * The configuration of a scripture app: features, marker styles, book-group
 * colours and layouts, beside what every app has (AppConfig).
 */
public class Project extends AppConfig {
	private String id;
	private StyleCollection bookStyles = new StyleCollection();
	private AttributeMap epubFeatures = new AttributeMap();
	private AttributeMap userSettings = new AttributeMap();
	private FeatureSet syncFeatures = new FeatureSet();
	private StyleRegistry styleRegistry = new StyleRegistry();
	private Layouts layouts = new Layouts();
	private LayoutMode layoutMode = null;
	private String inputButtons = "";

	public Project(String id) {
		this.id = id;
	}

	@Override
	public void reset() {
		super.reset();
		bookStyles.clear();
		epubFeatures.clear();
		userSettings.clear();
		syncFeatures.clear();
		// The registry and layouts are replaced, not cleared, so a caller holding the old objects
		// must fetch them again after reset.
		styleRegistry = new StyleRegistry();
		layouts = new Layouts();
		layoutMode = null;
		inputButtons = "";
	}

	// Features and settings are one map (<feature> elements of the app definition, then the user's settings)
	public AttributeMap getFeatures() {
		// getFeatures and getSettings give the same map; getUserSettings is a separate one.
		return getSettings();
	}

	public boolean isFeatureEnabled(String name) {
		return getFeatures().getBoolean(name);
	}

	// A flag the app definition states about the project ("has-audio", "has-verse-numbers"...)
	public boolean hasFlag(String name) {
		return isFeatureEnabled(name);
	}

	// A Bible project unless the app definition names another type
	public boolean isBible() {
		String type = getFeatures().getValue("app-type");
		// A missing or empty "app-type" counts as a Bible; the comparison ignores case.
		return StringUtil.isEmpty(type) || type.equalsIgnoreCase("bible");
	}

	public boolean hasBorder() {
		return hasFlag("has-border");
	}

	// The selector goes on to verses: Bible text with verse numbers
	public boolean isPassageMode() {
		return isBible() && hasFlag("has-verse-numbers");
	}

	// The user's own settings (e.g. "border-enabled")
	public AttributeMap getUserSettings() {
		return userSettings;
	}

	public AttributeMap getEpubFeatures() {
		return epubFeatures;
	}

	public FeatureSet getSyncFeatures() {
		return syncFeatures;
	}

	public void setInputButtons(String inputButtons) {
		this.inputButtons = inputButtons;
	}

	// The interface language (setting "interface-language"), as an item whose code is the language code
	public ResourceItem getCurrentLanguage() {
		String code = StringUtil.nullToEmpty(getSettings().getValue("interface-language"));
		// Without the setting, the item has an empty code and name.
		return new ResourceItem(code, code);
	}

	public StyleRegistry getStyleRegistry() {
		return styleRegistry;
	}

	// The colours of the book groups: one property set per group, one value per theme
	public StyleCollection getBookStyles() {
		return bookStyles;
	}

	// The properties every book-group colour has a value for: one per theme
	public List<StyleProperty> getStyleProperties() {
		List<StyleProperty> list = new ArrayList<StyleProperty>();
		// One property per theme, named after it, in the order getThemes gives.
		for (Theme theme : getThemes())
			list.add(new StyleProperty(theme.getName()));
		return list;
	}

	public boolean isDarkTheme() {
		// The theme name must match exactly, case included.
		return getCurrentTheme().equals("Dark");
	}

	public String getBackgroundColor() {
		return getStyleProperty("body", "background-color");
	}

	public StyleRule getStyle(String selector) {
		return getStyle(selector, null, null);
	}

	public StyleRule getStyle(String selector, BookCollection collection) {
		return getStyle(selector, collection, null);
	}

	// The app's rule for the selector, overridden by the collection's rule, then by the book's (never null)
	public StyleRule getStyle(String selector, BookCollection collection, Book book) {
		StyleRule rule = getStyleSheet().getRule(selector);
		// An empty rule keeps the result non-null when the app's sheet does not declare the
		// selector.
		if (rule == null)
			rule = new StyleRule(selector);
		// A null collection or book contributes no override at that level.
		StyleRule collectionRule = (collection != null) ? collection.getDefaultStyle().getStyleSheet().getRule(selector) : null;
		StyleRule bookRule = (book != null) ? book.getLayoutSettings().getStyleSheet().getRule(selector) : null;
		return StyleSheet.mergeWithOverride(rule, collectionRule, bookRule);
	}

	// The property of the rule, colour names resolved for the current theme; null if not declared
	public String getProperty(StyleRule rule, String property) {
		return (rule != null) ? resolveValue(property, rule.getProperty(property), getCurrentTheme()) : null;
	}

	public Layouts getLayouts() {
		return layouts;
	}

	// The layouts whose collections the layout dialog changes (compared through LayoutSnapshot)
	public Layouts getLayoutSettings() {
		// The same object as getLayouts, so a change through either is seen by both.
		return layouts;
	}

	// The layout mode chosen, else the default of the app definition
	public LayoutMode getLayoutMode() {
		// setLayoutMode(null) goes back to the definition's default.
		return (layoutMode != null) ? layoutMode : layouts.getDefaultMode();
	}

	public void setLayoutMode(LayoutMode layoutMode) {
		this.layoutMode = layoutMode;
	}
}
