package org.renvaren.app.lib.common.styles.fonts;

import java.util.ArrayList;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * Each list owns one metadata object created here. The field is set nowhere else, so getMetadata
 * never returns null.
 */
public class FontFaceList extends ArrayList<FontFace> {
  /** Metadata for the font faces. */
  private FontMetadata metadata;
  
  /**
   * Constructs an empty list of faces.
   */
  public FontFaceList() {
    this.metadata = new FontMetadata();
  }
  
  /**
   * Returns the first face or null if the list is empty.
   * @return the first face in the list or null
   */
  public FontFace getFirst() {
    return (hasFaces() ? get(0) : null);
  }
  
  /**
   * Creates a font face for the family and adds it to the list.
   * @param family the name of the font family
   * @return the newly created font face
   */
  public FontFace addFamily(String family) {
    FontFace result = new FontFace(family);
    add(result);
    return result;
  }
  
  /**
   * Retrieves the font face with the given style. This is purely an object lookup.
   * @param family name of font 
   * @param weight name of weight
   * @param style name of style
   * @return the matching font face, else the first face, or null if the list is empty
   */
  public FontFace findFace(String family, String weight, String style)
  {
    FontFace result = null;

    // Null arguments become "", so the comparisons below always have a non-null receiver.
    if (family == null)
      family = "";
    if (weight == null)
      weight = "";
    if (style == null)
      style = "";

    // Check for exact match
    for (FontFace face: this) {
      String faceWeight = face.getProperty("font-weight");
      String faceStyle = face.getProperty("font-style");
      // An empty requested style also matches a face whose font-style is exactly "normal". That
      // comparison is case-sensitive.
      if (family.equalsIgnoreCase(face.getFamily()) 
    		  && weight.equalsIgnoreCase(faceWeight)
          && (style.equalsIgnoreCase(faceStyle) 
        		  || (style.equals("") && "normal".equals(faceStyle)))) {
        result = face;
        break;
      }
    }

    // Check for match with family only
    if (result == null) {
      // The fallback order is exact match, then family only, then weight only, then the first
      // face. This step returns the first face of the family, whatever its weight.
      for (FontFace face: this) {
        if (family.equalsIgnoreCase(face.getFamily())) {
          result = face;
          break;
        }
      }
    }

    // Check for match with weight only
    if (result == null) {
      // This step can return a face from a different family.
      for (FontFace face: this) {
        String faceWeight = face.getProperty("font-weight");
        if (weight.equalsIgnoreCase(faceWeight)) {
          result = face;
          break;
        }
      }
    }

    // Fall back to the first face
    if (result == null) {
      // The result is null only when the list is empty.
      result = getFirst();
    }
    return result;
  }
  
  /**
   * Counts faces whose family equals the argument. Unlike findFace, the comparison is
   * case-sensitive.
   */
  public int countByFamily(String family) {
    int result = 0;
    for (FontFace face : this) {
      if (face.getFamily().equals(family))
        result++;
    }
    
    return result;
  }
  
  /**
   * Returns true if the list has any faces.
   * @return if faces exist
   */
  public boolean hasFaces() {
    return (this.size() > 0);
  }
  
  /**
   * Finds a font face by family.
   * @param family the family to find
   * @return the font face that matches the family or null if not found
   */
  public FontFace findFamily(String family) {
    if (StringUtil.isNotEmpty(family)) {
      // See if face is there already
      for (FontFace face : this) {
        // The match is exact and case-sensitive, unlike findFace. A null or empty family returns
        // null.
        if (face.getFamily().equals(family))
          return face;
      }
    }
    return null;
  }
  
  /**
   * Returns true if the list contains one or more duplicate families.
   * @return if one or more duplicate families exist
   */
  public boolean hasDuplicateFamilies() {
    // Each face rescans the whole list, so the cost is quadratic. It stops at the first family
    // seen twice.
    for (FontFace face : this) {
      if (countByFamily(face.getFamily()) > 1)
        return true;
    }
    return false;
  }

  /**
   * Returns the font metadata.
   * @return the metadata
   */
  public FontMetadata getMetadata() {
    return this.metadata;
  }
}
