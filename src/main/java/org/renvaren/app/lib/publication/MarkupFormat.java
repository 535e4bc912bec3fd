/*
 * An enum of two markup formats, SFM and HTML, with no other members.
 */
package org.renvaren.app.lib.publication;

public enum MarkupFormat {
	SFM, HTML
}
