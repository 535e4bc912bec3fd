package org.renvaren.app.android.scripture;

import android.app.Activity;

import org.renvaren.app.android.common.BaseApplication;
import org.renvaren.app.android.common.components.BookListView;
import org.renvaren.app.android.scripture.components.BookListWebView;
import org.renvaren.app.lib.publication.Publication;

// The scripture app: its project is a Publication
public class ScriptureApplication extends BaseApplication {
	private ScriptureManager scriptureManager = null;

	public ScriptureManager getScriptureManager() {
		if (scriptureManager == null)
			scriptureManager = new ScriptureManager(this);
		return scriptureManager;
	}

	public Publication getPublication() {
		return (Publication) getProject();
	}

	// The selector shows the books as an HTML list instead of buttons
	public boolean isSelectorModeEnabled() {
		Publication publication = getPublication();
		return publication != null && publication.getProject().isFeatureEnabled("book-selector-mode");
	}

	public BookListView createBookList(Publication publication, Activity activity) {
		return new BookListWebView(activity);
	}
}
