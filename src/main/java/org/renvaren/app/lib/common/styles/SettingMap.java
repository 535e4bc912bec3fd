/*
 * Integer settings keyed by name, read back with a fallback for names never stored.
 */
package org.renvaren.app.lib.common.styles;

import java.util.HashMap;

/**
 * Integer settings by name.
 */
@SuppressWarnings("serial")
public class SettingMap extends HashMap<String, Integer> {
	/**
	 * Unboxes the stored value; a missing name, or one mapped to null, yields defaultValue
	 * instead.
	 */
	public int getInt(String name, int defaultValue) {
		Integer value = get(name);
		return (value != null) ? value : defaultValue;
	}

	public void putInt(String name, int value) {
		put(name, value);
	}
}
