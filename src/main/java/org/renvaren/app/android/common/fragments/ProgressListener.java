package org.renvaren.app.android.common.fragments;

import org.renvaren.app.lib.common.styles.DialogButton;

public interface ProgressListener
{
	/** The progress (0-100) was updated; complete when it reached the end. */
	void onProgressChanged(ProgressView view, int progress, boolean complete);

	void onButtonClicked(ProgressView view, DialogButton button);
}
