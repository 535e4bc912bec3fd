/*
 * Holds one CSS name/value pair; the value is trimmed when set, a null value is stored as empty
 * text, and getIntValue reads the value as a number.
 */
package org.renvaren.app.lib.common.css;

import org.renvaren.app.lib.common.util.StringUtil;

public class Declaration {
	private String name;
	private String value;
	
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value != null ? value.trim() : "";
	}
	
	public int getIntValue() {
		int x = 0;
		String s = StringUtil.nullToEmpty(value);
		try {
			// Text that is not a plain integer, such as "12px" or an empty value, makes parseInt
			// throw, so 0 is returned.
			x = Integer.parseInt(s);
		} catch (NumberFormatException e) {
			// ignore
		}
		return x;
	}
}
