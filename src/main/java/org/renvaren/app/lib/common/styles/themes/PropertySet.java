package org.renvaren.app.lib.common.styles.themes;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.lib.common.util.StringUtil;

/**
 * A named, ordered list of property entries. setValue keeps names unique, but addEntry appends
 * without checking. With duplicates, findEntry sees only the first.
 */
public class PropertySet {
  /** Name of the property set. */
  private String name;
  
  /** Each property defined for the set. */
  private List<PropertyEntry> entries;
  
  /** Flag indicating modification. */
  private boolean modified = false;

  /**
   * Creates a new property set with the specified name.
   * @param name the name of the set
   */
  public PropertySet(String name) {
    this.name = name;    
    this.entries = new ArrayList<>();
  }
  
  /**
   * Returns the name of this property set.
   * @return the set name
   */
  public String getName() {
    return this.name;
  }
  
  /**
   * Finds a property entry using the specified property name. 
   * 
   * @param name the name of the property to find
   * @return the property entry with the specified name or null if not found
   */
  public PropertyEntry findEntry(String name) {
    for (PropertyEntry entry : entries) {
      // The name match is case-sensitive.
      if (entry.getName().equals(name))
        return entry;
    }
    return null;
  }
  
  /**
   * Adds a property entry with a property name and value to the property set.
   * 
   * @param name the name of the property to add
   * @param value the value of that property
   */
  public void addEntry(String name, String value) {
    PropertyEntry entry = new PropertyEntry(name, value);
    entries.add(entry);
  }
  
  /**
   * Merges the values of the other set into this set. Existing values
   * are replaced and missing ones are added. 
   * @param other the other set with additional properties
   */
  public void mergeFrom(PropertySet other) {
    // Existing names keep their position. New names are appended in the other set's order. The
    // modified flag is not changed.
    for (PropertyEntry otherEntry : other.getEntries()) {
      setValue(otherEntry.getName(), otherEntry.getValue());
    }
  }
  
  /**
   * Sets the modified flag.
   * @param flag modified flag
   */
  public void setModified(boolean flag) {
    this.modified = flag;
  }
  
  /**
   * Returns the last non-empty value among the entries up to and including
   * the named one (or among all entries if the name is not found). If there
   * is none, an empty string is returned. 
   * 
   * @param name the name of the property to lookup
   * @return the value found or an empty string
   */
  public String lookupValue(String name) {
    String result = "";
    // The order matters. With a="x", b="", c="y", lookupValue("b") gives "x", lookupValue("c")
    // gives "y", and an unknown name gives "y".
    for (PropertyEntry entry : entries) {
      if (StringUtil.isNotEmpty(entry.getValue()))
        result = entry.getValue();
      if (entry.getName().equals(name))
        break;
    }
    return result;
  }
  
  /**
   * Returns the entries for this property set.
   * 
   * @return the property entries
   */
  public List<PropertyEntry> getEntries() {
    // This is the live list, so changes made through it affect the set.
    return this.entries;
  }
      
  /**
   * Sets the value of a named property.
   * 
   * @param name the name of the property to lookup
   * @param value the value of that property
   */
  public void setValue(String name, String value) {
    PropertyEntry propertyEntry = findEntry(name);
    if (propertyEntry != null) {
      propertyEntry.setValue(value);
    } else {
      addEntry(name, value);
    }
  }

}
