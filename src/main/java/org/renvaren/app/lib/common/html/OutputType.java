/*
 * Two output kinds, HTML and APP, with no further data.
 */
package org.renvaren.app.lib.common.html;

public enum OutputType {
	HTML,
	APP
}
