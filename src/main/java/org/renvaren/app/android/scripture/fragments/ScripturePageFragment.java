package org.renvaren.app.android.scripture.fragments;

import org.renvaren.app.android.common.fragments.PageFragment;
import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.ScriptureManager;
import org.renvaren.app.lib.publication.Publication;

// Base of the scripture screens that show a page (PageFragment): the application's publication and scripture manager
public abstract class ScripturePageFragment extends PageFragment {
    protected Publication getPublication() {
        // The project must be a Publication, else the cast throws.
        return (Publication) getProject();
    }

    protected ScriptureManager getScriptureManager() {
        // The application must be a ScriptureApplication.
        return ((ScriptureApplication) getApplication()).getScriptureManager();
    }
}
