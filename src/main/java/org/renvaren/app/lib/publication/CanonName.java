/*
 * Holds a canon name, an empty string until setName replaces it.
 */
package org.renvaren.app.lib.publication;

public class CanonName {
	private String name = "";

	public void setName(String name) {
		this.name = name;
	}
}
