/*
 * One name/value pair; the name is set once at construction, while setValue can replace the value
 * later.
 */
package org.renvaren.app.lib.common.styles.themes;

/** One name/value pair of a property set. */
public class PropertyEntry {
	private String name;
	private String value;

	public PropertyEntry(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
