package org.renvaren.app.lib.common.styles.themes;

import java.util.ArrayList;

/**
 * Named colours (property sets), each holding one value per theme.
 */
@SuppressWarnings("serial")
public class StyleCollection extends ArrayList<PropertySet> {
	/** The property set with the given name, or null. */
	public PropertySet getPropertySet(String name) {
		if (name != null) {
			for (PropertySet set : this) {
				if (name.equals(set.getName()))
					return set;
			}
		}
		return null;
	}

	/** Creates an empty property set with the given name and adds it. */
	public PropertySet addStyle(String name) {
		PropertySet set = new PropertySet(name);
		add(set);
		return set;
	}

	public boolean contains(String name) {
		return getPropertySet(name) != null;
	}

	/** The value of the named colour for the theme, or "" if there is no such colour. */
	public String getColor(String name, String theme) {
		PropertySet set = getPropertySet(name);
		return (set != null) ? set.lookupValue(theme) : "";
	}
}
