package org.renvaren.app.lib.common.styles.themes;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.renvaren.app.lib.publication.Publication;

public class ThemeColorsTest {
	// Default themes only for an app without themes; theme properties only for known themes and real values;
	// named colours are darkened by the length of their group name, Black stays.
	@Test
	public void defaultThemesAndThemeProperties() {
		Publication app = new Publication("x");
		ThemeColors.initDefaultThemes(app);
		// The second call adds nothing because the app already has themes.
		ThemeColors.initDefaultThemes(app);
		assertEquals(3, app.getThemes().size());
		assertEquals("Normal", app.getConfig().getCurrentTheme());
		assertEquals("Dark", app.getThemes().get(2).getName());

		StyleCollection styles = new StyleCollection();
		styles.addStyle("Dark");
		ThemeColors.setThemeProperty(styles, "Dark", "TextColor", "#EEEEEE");
		// An empty value is ignored and the earlier value stays.
		ThemeColors.setThemeProperty(styles, "Dark", "TextColor", "");
		// Sepia is not in the collection, so nothing is added and the size stays 1.
		ThemeColors.setThemeProperty(styles, "Sepia", "TextColor", "#5B4636");
		assertEquals("#EEEEEE", styles.getColor("Dark", "TextColor"));
		assertEquals(1, styles.size());

		assertEquals("Green", ThemeColors.getDisplayName("Dark Green"));
		assertEquals("#005F00", ThemeColors.adjustColor("Dark Green", "Green", "#123456"));
		// Black and unknown names return the given colour unchanged.
		assertEquals("#123456", ThemeColors.adjustColor("Black", "Black", "#123456"));
		assertEquals("#123456", ThemeColors.adjustColor("Unknown", "", "#123456"));
	}
}
