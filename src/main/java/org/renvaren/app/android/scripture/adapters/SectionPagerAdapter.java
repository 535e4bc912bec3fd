/*
 * Pages a fixed list of selectors, using each selector's own view as the page and its translated
 * title as the tab label. Pages are identified by their views: instantiateItem returns the view
 * and isViewFromObject compares references.
 */
package org.renvaren.app.android.scripture.adapters;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.renvaren.app.android.scripture.menu.Selector;
import org.renvaren.app.lib.common.util.Localizer;

public class SectionPagerAdapter extends PagerAdapter {
    private List<Selector> _titles;

    public SectionPagerAdapter(List<Selector> titles) {
        super();
        _titles = titles;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The page object is the view itself, and destroyItem later removes it from the container.
        return _titles.get(position).getView();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return _titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title = _titles.get(position).getTitle();
        return translate(title);
    }

    private String translate(String str) {
        return Localizer.INSTANCE.translate(str);
    }
}
