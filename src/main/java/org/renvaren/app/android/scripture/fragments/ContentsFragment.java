/*
 * Shows the main screen of a contents file as HTML and turns a tap on one of its items into a
 * passage selection. getScreen parses the file into the publication's contents tracker the first
 * time it is needed, and both refreshContent and onLinkClicked read the screen through it. A tap
 * is passed to the host activity, which must implement ScriptureSelectorPopup.OnSelectListener.
 */
package org.renvaren.app.android.scripture.fragments;

import android.util.Log;

import java.io.InputStream;

import org.renvaren.app.android.scripture.menu.ScriptureSelectorPopup;
import org.renvaren.app.lib.common.html.OutputType;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.html.ContentsPage;
import org.renvaren.app.lib.publication.Book;
import org.renvaren.app.lib.publication.ScriptureRef;
import org.renvaren.app.lib.scripture.contents.ContentsItem;
import org.renvaren.app.lib.scripture.contents.ContentsScreen;
import org.renvaren.app.lib.scripture.contents.ContentsXmlHandler;
import org.renvaren.app.lib.scripture.contents.MarkupTracker;

// The contents screen (the menu's Contents) over the chapters: the first screen of the contents file that the app
// definition names (ContentsPage). An item's link "I-n" shows the passage of item n's reference.
public class ContentsFragment extends ScripturePageFragment {
    @Override
    protected String getBodyClass() {
        return "body.contents";
    }

    // The main screen of the contents file, read from the assets on first use
    private ContentsScreen getScreen() {
        MarkupTracker markup = getPublication().getContents();
        // The file is parsed only while the tracker is not complete and names a file; a failed
        // read is only logged, and getMainScreen is still returned and may be null.
        if (!markup.isComplete() && StringUtil.isNotEmpty(markup.getFilename())) {
            try {
                InputStream in = getAssetManager().open(markup.getFilename());
                try {
                    new ContentsXmlHandler(markup).load(in);
                } finally {
                    // Closing in finally releases the asset stream even when parsing throws.
                    in.close();
                }
            } catch (Exception e) {
                Log.e("Contents", "Cannot read the contents file " + markup.getFilename(), e);
            }
        }
        return markup.getMainScreen();
    }

    @Override
    protected void refreshContent() {
        ContentsScreen screen = getScreen();
        // With no screen, nothing is loaded and the view keeps what it showed.
        if (screen != null)
            getContent().loadHtml(new ContentsPage(getPublication(), OutputType.APP).generateContents(screen));
    }

    @Override
    protected void onLinkClicked(String url) {
        String link = StringUtil.getLinkTarget(url);
        ContentsScreen screen = getScreen();
        // Links without "I-" get -1, and the bounds check drops indexes outside the screen; with 3
        // items (0 to 2), "I-3" is ignored.
        int index = link.startsWith("I-") ? StringUtil.parseIntOrZero(link.substring(2)) : -1;
        ContentsItem item = (screen != null && index >= 0 && index < screen.getItems().size()) ? screen.getItems().get(index) : null;
        if (item == null || !item.hasReference())
            return;
        ScriptureRef ref = item.getReference();
        // The reference is looked up only in the current collection, and an unknown book is
        // ignored.
        Book book = getPublication().getCurrentBookCollection().findBook(ref.getBook());
        if (book != null)
            ((ScriptureSelectorPopup.OnSelectListener) activity).onPassageSelected(book, ref.getStartChapter(), ref.getStartVerse());
    }
}
