package org.renvaren.app.lib.common.styles;

/** Buttons a dialog can show. */
public enum DialogButton {
	CANCEL
}
