package org.renvaren.app.lib.common;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.css.Declarations;
import org.renvaren.app.lib.common.css.StyleRule;
import org.renvaren.app.lib.common.css.StyleSheet;
import org.renvaren.app.lib.common.messages.MessageDisplay;
import org.renvaren.app.lib.common.model.cache.PageMetadataList;
import org.renvaren.app.lib.common.model.themes.Theme;
import org.renvaren.app.lib.common.settings.SystemSettings;
import org.renvaren.app.lib.common.styles.AttributeMap;
import org.renvaren.app.lib.common.styles.AudioSources;
import org.renvaren.app.lib.common.styles.SettingMap;
import org.renvaren.app.lib.common.styles.fonts.FontFaceList;
import org.renvaren.app.lib.common.styles.themes.StyleCollection;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * The configuration of an app read from its app definition (themes, styles, colours, settings, fonts, audio).
 */
public class AppConfig {
	public static final int DEFAULT_MIN_TEXT_SIZE = 12;
	public static final int DEFAULT_MAX_TEXT_SIZE = 40;

	private List<Theme> themes = new ArrayList<Theme>();
	private String currentTheme = null;
	private StyleSheet styleSheet = new StyleSheet();
	private StyleSheet baseStyles = new StyleSheet();
	private StyleSheet userStyles = new StyleSheet();
	private StyleCollection styleCollection = new StyleCollection();
	private AttributeMap settings = new AttributeMap();
	private SettingMap intSettings = new SettingMap();
	private PageMetadataList pageMetadataList = new PageMetadataList();
	private SystemSettings systemSettings = new SystemSettings();
	private FontFaceList fonts = new FontFaceList();
	private AudioSources audioSources = new AudioSources();
	private int minTextSize = DEFAULT_MIN_TEXT_SIZE;
	private int maxTextSize = DEFAULT_MAX_TEXT_SIZE;
	private int fontSize = 0;

	public void reset() {
		themes.clear();
		currentTheme = null;
		styleSheet.clear();
		baseStyles.clear();
		userStyles.clear();
		styleCollection.clear();
		settings.clear();
		intSettings.clear();
		pageMetadataList.clear();
		fonts.clear();
		audioSources.clear();
		minTextSize = DEFAULT_MIN_TEXT_SIZE;
		maxTextSize = DEFAULT_MAX_TEXT_SIZE;
		fontSize = 0;
	}

	public List<Theme> getThemes() {
		return themes;
	}

	public void addTheme(String name, boolean isDefault) {
		for (Theme theme : themes) {
			if (theme.getName().equals(name))
				return;
		}
		themes.add(new Theme(name, isDefault));
	}

	// The theme marked as default, else the first one, else "Normal"
	public String getDefaultTheme() {
		for (Theme theme : themes) {
			if (theme.isDefault())
				return theme.getName();
		}
		return themes.isEmpty() ? "Normal" : themes.get(0).getName();
	}

	public String getCurrentTheme() {
		return (currentTheme != null) ? currentTheme : getDefaultTheme();
	}

	public void setCurrentTheme(String theme) {
		currentTheme = theme;
	}

	// The app's CSS rules from the app definition
	public StyleSheet getStyleSheet() {
		return styleSheet;
	}

	// The app's built-in rules (dialog and settings page styles; AppBase.getRules())
	public StyleSheet getBaseStyles() {
		return baseStyles;
	}

	// Rules the user has changed
	public StyleSheet getUserStyles() {
		return userStyles;
	}

	// The app's colours: one property set per colour name, one value per theme
	public StyleCollection getStyleCollection() {
		return styleCollection;
	}

	public boolean hasStyle(String selector) {
		return styleSheet.getRule(selector) != null;
	}

	public String getStyleProperty(String selector, String property) {
		return getStyleProperty(selector, property, getCurrentTheme());
	}

	// The property of the app's rule, colour names resolved for the theme; null if not declared
	public String getStyleProperty(String selector, String property, String theme) {
		StyleRule rule = styleSheet.getRule(selector);
		return (rule != null) ? resolveValue(property, rule.getProperty(property), theme) : null;
	}

	// Replaces the colour names in a property value by their value for the theme (as rendered rules do)
	protected String resolveValue(String property, String value, String theme) {
		if (StringUtil.isEmpty(value) || property == null)
			return value;
		return Declarations.resolveColors(styleCollection, property, value, theme);
	}

	// The app's settings and features (name -> value)
	public AttributeMap getSettings() {
		return settings;
	}

	// The settings with an integer value (e.g. "layout-direction")
	public SettingMap getIntSettings() {
		return intSettings;
	}

	// Sets a setting; an integer value is also readable through getIntSettings()
	public void setFeature(String name, String value) {
		settings.setAttribute(name, value);
		if (StringUtil.isInteger(value))
			intSettings.putInt(name, StringUtil.toInt(value));
	}

	public MessageDisplay getMessageDisplay() {
		return "alert".equalsIgnoreCase(settings.getValue("message-display")) ? MessageDisplay.ALERT : MessageDisplay.TOAST;
	}

	public int getMinTextSize() {
		return minTextSize;
	}

	public int getMaxTextSize() {
		return maxTextSize;
	}

	public void setTextSizeRange(int min, int max) {
		if (min > 0 && max > min) {
			minTextSize = min;
			maxTextSize = max;
		}
	}

	// The text size the user chose, 0 if none
	public int getFontSize() {
		return fontSize;
	}

	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	public PageMetadataList getPageMetadataList() {
		return pageMetadataList;
	}

	public FontFaceList getFonts() {
		return fonts;
	}

	public AudioSources getAudioSources() {
		return audioSources;
	}

	public SystemSettings getSystemSettings() {
		return systemSettings;
	}
}
