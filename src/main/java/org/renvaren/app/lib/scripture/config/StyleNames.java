package org.renvaren.app.lib.scripture.config;

/**
 * Names of the app's own style rules.
 */
public class StyleNames {
	// The rules of the app's UI (selectors "ui.*": buttons, selectors, dialogs...) style native views, not pages
	public static boolean isReserved(String selector) {
		return selector != null && selector.trim().startsWith("ui.");
	}
}
