package org.renvaren.app.lib.common.styles;

import java.util.ArrayList;

import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.project.styles.StyleEntry;

/**
 * A list of style entries with case-insensitive lookups. Names and labels are not kept unique, so
 * lookups return the earliest match.
 */
public class StyleList extends ArrayList<StyleEntry> {
	/**
	 * Creates a style entry and adds it to the list.
	 * 
	 * @param name the style entry name
	 * @return a new style entry with the given name
	 */
	public StyleEntry addNew(String name) {
		// No check for an existing name. A duplicate is appended, and findByName keeps returning
		// the older entry.
		StyleEntry entry = new StyleEntry();
		entry.setName(name);
		this.add(entry);
		return entry;
	}
	
	/**
	 * Looks up the style entry based on its name.
	 * @param name the entry name to look up (case insensitive)
	 * @return the entry with the given name or null if not found
	 */
	public StyleEntry findByName(String name) {
		// A null or empty name returns null without scanning.
		if (StringUtil.isNotEmpty(name)) {
			for (StyleEntry entry : this) {
				if (entry.getName().equalsIgnoreCase(name))
					return entry;
			}
		}
		return null;		
	}
	
	/**
	 * Looks up the style entry based on its label.
	 * @param label the label to look up (case insensitive)
	 * @return the entry with the given label or null if not found
	 */
	public StyleEntry findByLabel(String label) {
		// A null or empty label returns null without scanning.
		if (StringUtil.isNotEmpty(label)) {
			for (StyleEntry entry : this) {
				if (entry.getLabel().equalsIgnoreCase(label))
					return entry;
			}
		}
		return null;		
	}


}
