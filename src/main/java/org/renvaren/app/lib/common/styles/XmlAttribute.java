/*
 * A mutable name/value pair for one XML attribute; the name is fixed at construction and only the
 * value can change afterwards.
 */
package org.renvaren.app.lib.common.styles;

public class XmlAttribute {
	private String name;
	private String value;

	public XmlAttribute(String name, String value) {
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
