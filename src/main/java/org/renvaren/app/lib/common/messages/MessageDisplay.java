package org.renvaren.app.lib.common.messages;

/** How messages are shown to the user: a short toast or an alert dialog. */
public enum MessageDisplay {
	TOAST,
	ALERT;

	public boolean isToast() {
		return this == TOAST;
	}
}
