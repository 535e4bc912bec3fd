package org.renvaren.app.lib.common.styles;

import java.util.ArrayList;

/**
 * Name/value attributes (features, settings, metadata), kept in the order they were set.
 */
@SuppressWarnings("serial")
public class AttributeMap extends ArrayList<XmlAttribute> {
	/** The attribute with the given name, or null. */
	public XmlAttribute getAttribute(String name) {
		if (name != null) {
			for (XmlAttribute attr : this) {
				if (name.equals(attr.getName()))
					return attr;
			}
		}
		return null;
	}

	/** The value of the attribute, or null if it is not set. */
	public String getValue(String name) {
		XmlAttribute attr = getAttribute(name);
		return (attr != null) ? attr.getValue() : null;
	}

	/** True if the attribute is set to a non-empty value. */
	public boolean hasValue(String name) {
		String value = getValue(name);
		return value != null && !value.isEmpty();
	}

	/** True if the value is "true" or "yes". */
	public boolean getBoolean(String name) {
		String value = getValue(name);
		return value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("yes"));
	}

	/** The value as a number, 0 if it is not set or not a number. */
	public float getFloat(String name) {
		String value = getValue(name);
		try {
			return (value != null) ? Float.parseFloat(value.trim()) : 0f;
		} catch (NumberFormatException e) {
			return 0f;
		}
	}

	/** Sets the value of the attribute, adding it if it is not there yet. */
	public void setAttribute(String name, String value) {
		XmlAttribute attr = getAttribute(name);
		if (attr != null)
			attr.setValue(value);
		else
			add(new XmlAttribute(name, value));
	}
}
