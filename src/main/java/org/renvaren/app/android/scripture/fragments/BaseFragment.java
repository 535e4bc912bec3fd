package org.renvaren.app.android.scripture.fragments;

import org.renvaren.app.android.scripture.ScriptureApplication;
import org.renvaren.app.android.scripture.ScriptureManager;
import org.renvaren.app.lib.publication.Publication;
import org.renvaren.app.lib.scripture.config.Project;

// Base of the scripture fragments: the publication they show and the app's scripture manager
public abstract class BaseFragment extends org.renvaren.app.android.common.fragments.BaseFragment {
    /**
     * Null until it is set or first read.
     */
    private Publication publication = null;

    // The publication set by the creator, else the application's one (after the fragment was recreated)
    public Publication getPublication() {
        // The application's project is taken to be a Publication.
        if (publication == null)
            publication = (Publication) getProject();
        return publication;
    }

    public void setPublication(Publication publication) {
        this.publication = publication;
    }

    protected Project getAppConfig() {
        return getPublication().getProject();
    }

    protected ScriptureManager getScriptureManager() {
        return ((ScriptureApplication) getApplication()).getScriptureManager();
    }
}
