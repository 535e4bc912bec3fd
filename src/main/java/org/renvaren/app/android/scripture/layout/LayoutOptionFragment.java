package org.renvaren.app.android.scripture.layout;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.renvaren.app.android.common.util.ScreenUtils;
import org.renvaren.app.android.scripture.fragments.BaseFragment;
import org.renvaren.app.lib.common.util.StringUtil;
import org.renvaren.app.lib.html.LayoutMode;
import org.renvaren.app.lib.publication.BookCollection;
import org.renvaren.app.lib.scripture.config.BookSelection;
import org.renvaren.app.lib.scripture.config.Layout;

// A page of the layout dialog: the collections shown in the panes of one layout mode
public abstract class LayoutOptionFragment extends BaseFragment {
    // The collections the third pane can show
    protected List<BookCollection> thirdPaneSource;

    /**
     * The layout mode this page edits; getLayout looks its layout up by it.
     */
    public abstract LayoutMode getPaneMode();

    // Stores the spinners' choices in the layout of this mode
    public abstract void applySelection();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts as all collections of the publication.
        thirdPaneSource = getPublication().getBookCollections();
    }

    protected void applyStyle(TextView view, String selector) {
        getFontManager().applyStyle(getPublication(), view, getAppConfig().getStyle(selector), getContext());
    }

    // The names of the collections, in the publication's order; findBookCollectionByName finds a collection by its name
    protected List<String> getCollectionNames() {
        return getNames(getPublication().getBookCollections());
    }

    // The same after a leading entry for "no third pane"
    protected List<String> getThirdPaneNames(List<BookCollection> source) {
        List<String> names = new ArrayList<>();
        // An entry at index 0, so a name's index is one more than its collection's index in the
        // source.
        names.add("\u2014");
        names.addAll(getNames(source));
        return names;
    }

    private List<String> getNames(List<BookCollection> collections) {
        List<String> names = new ArrayList<>();
        for (BookCollection collection : collections) {
            String name = collection.getDisplayName();
            // A collection without a display name shows its primary text's fallback title.
            names.add(StringUtil.isNotEmpty(name) ? name : collection.getPrimaryText().getFallbackTitle());
        }
        return names;
    }

    protected int getMaxPanes() {
        // At most three panes, fewer with fewer collections: two collections give 2.
        return Math.min(3, getPublication().getBookCollections().size());
    }

    protected Layout getLayout() {
        return getAppConfig().getLayouts().getLayout(getPaneMode());
    }

    // The index (in getCollectionNames) of the collection the layout shows in the pane, -1 if none
    protected int getCollectionIndex(int pane) {
        List<BookSelection> selections = getLayout().getCollections();
        // A pane beyond the layout's selections has no collection.
        if (pane >= selections.size())
            return -1;
        BookCollection collection = getPublication().findBookCollectionById(selections.get(pane).getId());
        // -1 as well when the found collection is not in the publication's list.
        return getPublication().getBookCollections().indexOf(collection);
    }

    protected int getSelectedTextColor() {
        // Black when the dialog style gives no usable colour.
        return ScreenUtils.parseColorOr(getAppConfig().getStyleProperty("ui.dialog", "color"), Color.BLACK);
    }

    protected void colorSelectedView(View view) {
        // Views other than TextViews are left as they are.
        if (view instanceof TextView)
            ((TextView) view).setTextColor(getSelectedTextColor());
    }
}
