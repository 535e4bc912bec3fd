/*
 * Gives the layout dialog's pager one LayoutOptionFragment per layout mode offered, and writes
 * their choices back. setPublication must be called first: it fills modes from the enabled layouts
 * and keeps the multi-pane modes only when there are at least two collections. Positions in modes
 * drive getItem, getPageTitle and getCount. instantiateItem records each page by position so that
 * applySelections can call every page the pager created.
 */
package org.renvaren.app.android.scripture.layout;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renvaren.app.lib.common.util.Localizer;
import org.renvaren.app.lib.html.LayoutMode;
import org.renvaren.app.lib.publication.Publication;
import org.renvaren.app.lib.scripture.config.Layout;

// The pages of the layout dialog, one per layout mode the publication offers
public class LayoutPagerAdapter extends FragmentPagerAdapter {
    /**
     * Handed to each new page in getItem.
     */
    private Publication publication;
    private List<LayoutMode> modes = new ArrayList<>();
    /**
     * Filled only in instantiateItem, so a page the pager never created adds no selection.
     */
    private Map<Integer, LayoutOptionFragment> pages = new HashMap<>();

    public LayoutPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    // Two panes and verse by verse need at least two collections
    public void setPublication(Publication publication) {
        this.publication = publication;
        // Cleared so that calling setPublication again rebuilds the list instead of appending to
        // it.
        modes.clear();
        for (LayoutMode mode : LayoutMode.values()) {
            Layout layout = publication.getProject().getLayouts().getLayout(mode);
            // With one collection, at most SINGLE_PANE is kept; with two collections and all three
            // layouts enabled there are three pages, in enum order.
            if (layout.isEnabled() && (mode == LayoutMode.SINGLE_PANE || publication.getBookCollections().size() > 1))
                modes.add(mode);
        }
        // Tells the pager to ask again for the count and the pages.
        notifyDataSetChanged();
    }

    public int getPositionOf(LayoutMode mode) {
        // Returns -1 when the mode is not offered.
        return modes.indexOf(mode);
    }

    public LayoutMode getLayoutModeAt(int position) {
        return modes.get(position);
    }

    // Applies the choices of the pages the user has seen
    public void applySelections() {
        for (LayoutOptionFragment page : pages.values())
            page.applySelection();
    }

    @Override
    public Fragment getItem(int position) {
        // The default branch covers SINGLE_PANE and any other mode.
        switch (modes.get(position)) {
            case TWO_PANE:
                return TwoPaneFragment.newInstance(publication);
            case VERSE_BY_VERSE:
                return InterlinearFragment.newInstance(publication);
            default:
                return SinglePaneFragment.newInstance(publication);
        }
    }

    // The fragment manager may hand back an existing page instead of calling getItem
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutOptionFragment page = (LayoutOptionFragment) super.instantiateItem(container, position);
        // Recording here rather than in getItem catches both a new page and one kept by the
        // fragment manager; a later call replaces the entry for that position.
        pages.put(position, page);
        return page;
    }

    // The tab's word: the title of its page
    @Override
    public CharSequence getPageTitle(int position) {
        switch (modes.get(position)) {
            case TWO_PANE:
                return Localizer.INSTANCE.translate("Layout_Two_Pane");
            case VERSE_BY_VERSE:
                return Localizer.INSTANCE.translate("Layout_Interlinear");
            default:
                return Localizer.INSTANCE.translate("Layout_Single_Pane");
        }
    }

    @Override
    public int getCount() {
        // Zero until setPublication has been called.
        return modes.size();
    }
}
