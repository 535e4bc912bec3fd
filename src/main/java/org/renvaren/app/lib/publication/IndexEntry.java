/*
 * Holds one parsed index line: the key text, an integer position and an optional reference that
 * hasReference reports as present only when it is non-empty.
 */
package org.renvaren.app.lib.publication;

import org.renvaren.app.lib.common.util.StringUtil;

public class IndexEntry {

	public String getKey() {
		return key;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public int getPosition() {
		return position;
	}

	public void setReference(String reference) {
		this.reference = reference;
	}

	public String getReference() {
		return reference;
	}
	
	public boolean hasReference() {
		return StringUtil.isNotEmpty(reference);
	}
	
	private String key;
	private int position;
	private String reference;
}
