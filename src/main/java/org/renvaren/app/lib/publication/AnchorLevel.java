/*
 * Lists three anchor levels: verse, phrase and heading.
 */
package org.renvaren.app.lib.publication;

public enum AnchorLevel {
	VERSE_LEVEL, PHRASE_LEVEL, HEADING_LEVEL
}
