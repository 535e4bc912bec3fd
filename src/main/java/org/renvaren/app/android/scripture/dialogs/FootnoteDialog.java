/*
 * Created through newInstance, which stores the footnote HTML and the background colour in the
 * fragment arguments. onCreateView reads them back from there, gives both the dialog view and its
 * content that colour, then loads the HTML.
 */
package org.renvaren.app.android.scripture.dialogs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.renvaren.app.android.common.fragments.AboutDialog;
import org.renvaren.app.android.common.util.ScreenUtils;
import org.renvaren.app.lib.publication.EntryData;

// A footnote of the chapter, shown as HTML in a dialog at the bottom of the screen
public class FootnoteDialog extends AboutDialog {
	private EntryData entryData = null;

	public static FootnoteDialog newInstance(String html, int bgColor) {
		FootnoteDialog dialog = new FootnoteDialog();
		Bundle args = new Bundle();
		args.putString("html", html);
		args.putInt("bg-color", bgColor);
		dialog.setArguments(args);
		return dialog;
	}

	// The data of the chapter's entry the footnote belongs to
	public void setEntryData(EntryData entryData) {
		this.entryData = entryData;
	}

	@Override
	protected String getBodyClass() {
		return "body.footnote";
	}

	@Override
	protected void onBackRequested() {
		// The back key closes the dialog.
		close();
	}

	@Override
	protected int getDialogHeight() {
		// A third of the screen height, e.g. 1920 px gives 640 px.
		return ScreenUtils.getScreenHeight(getActivity()) / 3;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Bundle.getInt returns 0 when no colour was stored, which as an ARGB value is fully
		// transparent.
		int bgColor = getArguments().getInt("bg-color");
		view.setBackgroundColor(bgColor);
		getContent().setBackgroundColor(bgColor);
		getContent().loadHtml(getArguments().getString("html"));
		return view;
	}
}
