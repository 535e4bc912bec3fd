package org.renvaren.app.lib.common;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.css.StyleSheet;
import org.renvaren.app.lib.common.model.themes.Theme;
import org.renvaren.app.lib.common.styles.AudioTrack;
import org.renvaren.app.lib.common.styles.TextSettings;
import org.renvaren.app.lib.common.styles.settings.SettingsList;
import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * An app loaded from its app definition. Subclasses hand out their configuration (getConfig) and
 * build the settings page (buildSettings).
 */
public abstract class AppBase {
	private SettingsList settings = new SettingsList();
	private List<AudioTrack> audioTracks = new ArrayList<AudioTrack>();
	private TextSettings texts = new TextSettings();
	private boolean editorMode = false;

	public abstract AppConfig getConfig();

	// Clears what was loaded from the app definition (the configuration is reset by its owner)
	public void reset() {
		settings.clear();
		audioTracks.clear();
		// The configuration is left untouched.
		texts.clear();
	}

	// Adds the settings of the settings page to the list; the base app has none
	protected void buildSettings(SettingsList settingsList) {
		// Cleared first, so a rebuild never duplicates entries.
		settingsList.clear();
	}

	// The settings page's settings, built on first use (and again after reset)
	public SettingsList getSettings() {
		// A subclass that adds no settings leaves the list empty, so buildSettings then runs on
		// every call.
		if (settings.isEmpty())
			buildSettings(settings);
		return settings;
	}

	// The app-level text with that id from the app definition, else its translation
	public String resolveText(String key) {
		String text = texts.getText(key);
		// An empty or missing app text falls back to the translation of the same key.
		return StringUtil.isNotEmpty(text) ? text : Localizer.INSTANCE.translate(key);
	}

	// The app-level texts of the app definition (<text name="...">)
	public TextSettings getTextSettings() {
		return texts;
	}

	// The app's built-in style rules
	public StyleSheet getRules() {
		return getConfig().getBaseStyles();
	}

	public List<Theme> getThemes() {
		return getConfig().getThemes();
	}

	public void addTheme(String name, boolean isDefault) {
		// Themes are kept in the configuration, not in this object.
		getConfig().addTheme(name, isDefault);
	}

	public void addTheme(String name) {
		addTheme(name, false);
	}

	public boolean isEditorMode() {
		return editorMode;
	}

	// Adds a track to the app's own audio (audio outside any book)
	public AudioTrack addAudioTrack(String id) {
		AudioTrack track = new AudioTrack();
		track.setId(id);
		// Added on every call, even for an id already present.
		audioTracks.add(track);
		return track;
	}

	public AppConfig getAppSettings() {
		return getConfig();
	}
}
