package org.renvaren.app.lib.common.styles.themes;

import org.renvaren.app.lib.common.AppBase;
import org.renvaren.app.lib.common.util.ColorUtil;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * Default theme colors and palettes.
 */
public class ThemeColors {
  /** Table of default palette entries. */
  protected static final String[][] THEMES = {
    // Name,                 Group,   Shade1, Shade2, Shade3, Accent    
    {"Dark Green",           "Green",   "1000", "1000", "1010", "#FF9800"}, 
    {"Dark Blue",            "Blue",    "1100", "1100", "1180", "#FF4081"}, 
    {"Royal Blue",           "Blue",    "900",  "1000", "1100", "#FF4081"}, 
    {"Indigo",               "Indigo",  "500",  "900",  "700",  "#FF5252"}, 
    {"Dark Indigo",          "Indigo",  "900",  "900",  "1000", "#FF5252"}, 
    {"Blue",                 "Blue",    "500",  "900",  "700",  "#FF4081"}, 
    {"Dark Red",             "Red",     "1400", "1400", "1450", "#03A9F4"}, 
    {"Purple",               "Purple",  "500",  "900",  "700",  "#03A9F4"},
    {"Deep Purple",          "Deep Purple","500","900",  "700",  "#FF5722"},
    {"Light Blue",           "Light Blue","500", "900",  "700",  "#FF4081"},
    {"Cyan",                 "Cyan",    "500",  "900",  "700",  "#FFC107"}, 
    {"Teal",                 "Teal",    "500",  "900",  "700",  "#FF5722"}, 
    {"Green",                "Green",   "500",  "900",  "700",  "#FF9800"}, 
    {"India Green",          "India Green","500","900", "700",  "#FF9800"},
    {"Pakistan Green",       "Pakistan Green","500","900","700","#FF9800"},
    {"Asparagus Green",      "Asparagus Green","500","900","700","#FF9800"},
    {"Dark Olive Green",     "Dark Olive Green","500","900","700","#FF9800"},
    {"Light Green",          "Light Green","500","900",  "700",  "#FF5722"}, 
    {"Lime",                 "Lime",    "600",  "900",  "800",  "#00BCD4"}, 
    {"Amber",                "Amber",   "500",  "900",  "700",  "#03A9F4"}, 
    {"Orange",               "Orange",  "500",  "900",  "700",  "#00BCD4"}, 
    {"Deep Orange",          "Deep Orange","500","900", "700",  "#FFC107"}, 
    {"Dark Orange",          "Dark Orange","500","900", "700",  "#FFC107"},
    {"Red",                  "Red",     "500",  "900",  "700",  "#03A9F4"}, 
    {"Brown",                "Brown",   "800",  "900",  "1000", "#FFC107"}, 
    {"Chocolate",            "Chocolate","800", "900",  "1000", "#FFC107"}, 
    {"Black",                "Black",   "500",  "500",  "500",  "#03A9F4"}, 
  };
  
  /**
   * Returns the display name of a color. 
   * @param name the name of the color in the <code>THEMES</code> array
   * @return the group of the color or a blank string if not found
   */
  protected static String getDisplayName(String name) {
    // There is no break, so the last matching row wins. An unknown name gives "". The name must
    // not be null.
    String result = "";
    for (String[] entry : THEMES) {
      if (name.equals(entry[0]))
        result = entry[1];
    }
    return result;
  }
  
  /**
   * Returns the adjusted color for a named color, or the given color
   * for Black, White or a non-positive value.
   */
  protected static String adjustColor(String name, String displayName, String hexColor) {
    String lookupColor = hexColor;
    // Black and White always pass through unchanged.
    if (!name.equals("Black") && !name.equals("White")) {
      // The depth is the length of the display name, so "Deep Purple" gives 11. An empty display
      // name keeps hexColor, which is used only as this fallback.
      int depth = StringUtil.length(displayName);
      if (depth > 0)
        lookupColor = ColorUtil.adjust(name, depth);
    }
    return lookupColor;
  }
    
  /**
   * Creates a default palette from the <code>THEMES</code> array.
   * 
   * @return a theme palette with all of the default color mappings
   */
  public static ThemePalette createPalette() {
    ThemePalette palette = new ThemePalette();
    // Entries follow the table order. The shade values are stored as strings and are not parsed
    // here.
    for (String[] row : THEMES) {
      String name = row[0];
      PaletteEntry entry = palette.addEntry(name);
      entry.setGroup(row[1]);
      entry.setShade1(row[2]);
      entry.setShade2(row[3]);
      entry.setShade3(row[4]);
      entry.setAccent(row[5]);
    }
   
    return palette;
  }
  
  /**
   * Creates a default set of themes if no themes 
   * have been previously defined.
   * 
   * @param app the application to add the default themes to
   */
  protected static void initDefaultThemes(AppBase app) {
    // Defaults are added only when no themes exist. An existing theme list is left as is, even if
    // it lacks these names.
    if (app.getThemes().isEmpty()) {
      app.addTheme("Normal", true);
      app.addTheme("Sepia");
      app.addTheme("Dark");
    }
  }
  
  /**
   * Sets a theme property value if the theme exists and the value is not empty.
   * @param styles collection containing the themes
   * @param themeName name of theme
   * @param propertyName name of property
   * @param propertyValue value of property
   */
  protected static void setThemeProperty(StyleCollection styles, String themeName, String propertyName, String propertyValue)
  {
    PropertySet theme = styles.getPropertySet(themeName);
    // A missing theme is ignored silently.
    if (theme != null) {
      // An empty value never clears or overwrites an existing property.
      if (StringUtil.isNotEmpty(propertyValue)) {
        theme.setValue(propertyName, propertyValue);
      }	
    }
  }
}
