/*
 * Runs in one of two modes, chosen by the "results" argument: the HTML search form, or a native
 * list of the publication's search results. Taps on the form either flip a search option, stored
 * as a project feature and mirrored into the page's checkbox by JavaScript, or search the current
 * collection with the stored options. A non-blank search then adds a results instance of this
 * fragment on top, which reads publication.getSearchResults() when its view is created. A tapped
 * result is passed to the host activity as ScriptureSelectorPopup.OnSelectListener.
 */
package org.renvaren.app.android.scripture.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import org.renvaren.app.android.scripture.adapters.SearchResultsAdapter;
import org.renvaren.app.android.scripture.menu.ScriptureSelectorPopup;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.html.SearchPage;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.publication.Note;
import org.renvaren.app.lib.publication.PhraseSearch;
import org.renvaren.app.lib.publication.Publication;
import org.renvaren.app.lib.publication.ScriptureRef;
import org.renvaren.app.lib.scripture.config.Project;

// The search page (SearchPage): "S-phrase" searches the current collection, "C-chk-whole-words" and "C-chk-accents"
// toggle the options. With the argument "results": the list of the results; a tap shows the verse.
public class SearchFragment extends ScripturePageFragment {
    /**
     * Feature names holding the two options; toggle flips them and search reads them.
     */
    private static final String WHOLE_WORDS = "search-whole-words-default";
    private static final String ACCENTS = "search-accents-default";

    public static SearchFragment newInstance(boolean results) {
        SearchFragment fragment = new SearchFragment();
        Bundle args = new Bundle();
        args.putBoolean("results", results);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without "results", PageFragment builds the HTML form.
        if (!getArguments().getBoolean("results"))
            return super.onCreateView(inflater, container, savedInstanceState);
        final Publication publication = getPublication();
        ListView list = new ListView(getActivity());
        // The list stands in for the web page, so it takes the page's background colour.
        list.setBackgroundColor(getBackgroundColor());
        list.setAdapter(new SearchResultsAdapter(getActivity(), publication, publication.getSearchResults()));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item is cast to a Note; its book is looked up in the current collection and
                // passed on even if not found.
                ScriptureRef ref = ((Note) parent.getItemAtPosition(position)).getReference();
                Book book = publication.getCurrentBookCollection().findBook(ref.getBook());
                ((ScriptureSelectorPopup.OnSelectListener) getActivity()).onPassageSelected(book,
                        ref.getStartChapter(), ref.getStartVerse());
            }
        });
        return list;
    }

    @Override
    protected String getBodyClass() {
        return "body";
    }

    @Override
    protected void refreshContent() {
        Publication publication = getPublication();
        getContent().loadHtml(new SearchPage(publication).generateSearchPage(publication.getCurrentBookCollection()));
    }

    @Override
    protected void onLinkClicked(String url) {
        // The target is decoded before matching, so the phrase after "S-" is passed on decoded.
        String target = decodeUrl(StringUtil.getLinkTarget(url));
        if (target.equals("C-chk-whole-words"))
            toggle(WHOLE_WORDS, "chk-whole-words");
        else if (target.equals("C-chk-accents"))
            toggle(ACCENTS, "chk-accents");
        else if (target.startsWith("S-"))
            search(target.substring(2));
    }

    private void toggle(String feature, String checkboxId) {
        Project project = getPublication().getProject();
        // The stored value is read and inverted: an option that is not enabled becomes true, is
        // stored as "true" and is sent as changeCheckbox('chk-accents', true).
        boolean value = !project.isFeatureEnabled(feature);
        project.setFeature(feature, Boolean.toString(value));
        // Only the checkbox is updated by script; the page is not rebuilt.
        getContent().runJavaScript("changeCheckbox('" + checkboxId + "', " + value + ");");
    }

    // The books of the collection are loaded first; an empty phrase finds nothing and opens no list
    private void search(String phrase) {
        Publication publication = getPublication();
        BookCollection collection = publication.getCurrentBookCollection();
        // Every book of the collection is loaded before searching, so the search covers the whole
        // collection.
        for (Book book : collection.getBooks())
            getScriptureManager().loadBook(collection, book);
        Project project = publication.getProject();
        // The search runs even for a blank phrase; only opening the list depends on the phrase.
        new PhraseSearch(phrase, project.isFeatureEnabled(WHOLE_WORDS), project.isFeatureEnabled(ACCENTS)).search(publication, collection);
        // The results are added over android.R.id.content and put on the back stack, so Back
        // returns to the form.
        if (StringUtil.isNotBlank(phrase))
            getFragmentManager().beginTransaction().add(android.R.id.content, newInstance(true), "search-results")
                    .addToBackStack("search-results").commit();
    }
}
