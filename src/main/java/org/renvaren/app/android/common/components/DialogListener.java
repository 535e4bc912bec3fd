package org.renvaren.app.android.common.components;

/**
 * Told how a dialog shown by BaseActivity.showDialog was closed.
 */
public interface DialogListener
{
	void onDialogClosed(boolean confirmed);
}
