package org.renvaren.app.lib.common.styles.fonts;

import java.util.List;

import org.renvaren.app.lib.common.css.StyleBase;
import org.renvaren.app.lib.common.util.FileUtil;
import org.renvaren.app.lib.common.util.StringUtil;

/**
 * A font face for one family. Direction, language, features, weight and style are read as
 * properties from the base style.
 */
public class FontFace extends StyleBase {
  /** The font family of the face. */
  private String family;
  
  /** URL of the face. */
  private String url;
  
  /** Tag used for identifying the font face. */
  private String tag;

  /** The file name of the font used for embedding. */
  private String fileName;
  
  /**
   * Creates a font face with a named family  
   * @param family the family of the face
   */
  public FontFace(String family) {
    setFamily(family);
  }
  
  /**
   * Returns the family of the font face.
   * @return the font family
   */
  public String getFamily() {
    return this.family;
  }
  
  /**
   * Sets the font family of the font face.
   * @param family the family to set
   */
  public void setFamily(String family) {
    this.family = family;
  }
  
  /**
   * Returns the URL of the font face.
   * @return the URL of the font face
   */
  public String getUrl() {
    return this.url;
  }

  /**
   * Sets the tag of the font face.
   * @param tag the tag to set
   */
  public void setTag(String tag) {
    this.tag = tag;
  }

  /**
   * Sets the URL of the font face; the path is encoded.
   * @param url the URL to set
   */
  public void setUrl(String url) {
    // The URL is stored in encoded form, and getUrl returns that encoded form.
    this.url = FileUtil.encodePath(url);
  }
  
  /**
   * Returns true if the direction of the face is right-to-left.
   * @return true if right-to-left, false if not
   */
  public boolean isRightToLeft() {
    String direction = getProperty("direction");
    // Only the exact lowercase value "rtl" counts, so "RTL" gives false.
    return (StringUtil.isNotEmpty(direction) && direction.equals("rtl")); 
  }

  /**
   * Returns the name of the font language.
   * @return the font language
   */
  public String getFontLanguage() {
    String result = getProperty("font-language");
    // A null or empty property is returned as "", so callers never receive null.
    if (!StringUtil.isNotEmpty(result)) {
      result = "";
    }
    return result;
  }

  /**
   * Sets the file name of the font to embed.
   * @param value the file name
   */
  public void setFileName(String value) {
    fileName = value;
  }

  /**
   * Returns if the font has font language attribute.
   * @return true if exists, false if not
   */
  public boolean hasFontLanguage() {
    return StringUtil.isNotEmpty(getFontLanguage());
  }

  /**
   * Returns the name of the font features.
   * @return the font features list
   */
  public String getFontFeatures() {
    String result = getProperty("font-features");
    // A null or empty property is returned as "", so callers never receive null.
    if (!StringUtil.isNotEmpty(result)) {
      result = "";
    }
    return result;
  }
  
  /**
   * Returns if the font has font features.
   * @return true if exists, false if not
   */
  public boolean hasFontFeatures() {
    return StringUtil.isNotEmpty(getFontFeatures());
  }

  /**
   * Converts a space-separated list of tag=value font features to CSS.
   * @return the font features as CSS
   */
  public String toCssFontFeatures() {
    // For example, "liga=0 smcp=1" becomes "liga" 0, "smcp" 1 with each tag in double quotes. No
    // usable pair yields "".
    String result = "";

    String features = getFontFeatures();
    if (StringUtil.isNotEmpty(features)) {
      StringBuilder cssValue = new StringBuilder();
      for (String part : StringUtil.split(features, ' ')) {
        List<String> subtags = StringUtil.split(part.trim(), '=');
        // A part that does not split into exactly two pieces is skipped.
        if (subtags.size() == 2) {
          // The comma goes only between accepted features, so skipped parts leave no stray
          // separator.
          if (cssValue.length() > 0) {
            cssValue.append(", ");
          }

          String cssFeature;
          // Feature tags are four characters in OpenType, so "ligature=1" becomes "liga" 1.
          String tag = StringUtil.truncate(subtags.get(0), 4);
          String value = subtags.get(1);

          cssFeature = "\"" + tag + "\" " + value;
          cssValue.append(cssFeature);
        }
      }
      result = cssValue.toString();
    }

    return result;
  }

  /**
   * Returns the file name of the font to embed.
   * @return the file name
   */
  public String getFileName() {
    return this.fileName;
  }

  /**
   * Returns if the font face has an associated file.
   * @return true if it has a file name, false if not
   */
  public boolean hasFileName() {
    return StringUtil.isNotEmpty(fileName);
  }
}
