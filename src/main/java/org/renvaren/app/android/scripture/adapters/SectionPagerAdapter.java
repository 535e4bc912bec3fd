package org.renvaren.app.android.scripture.adapters;

import android.support.v4.view.q;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import org.renvaren.app.android.scripture.pages.Page;
import org.renvaren.app.lib.common.util.Translator;

public class SectionPagerAdapter extends q {
    private List<Page> _titles;

    public SectionPagerAdapter(List<Page> titles) {
        super();
        _titles = titles;
    }

    @Override
    public Object a(ViewGroup container, int position) {
        return _titles.get(position).getView();
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        container.removeView((View)object);
    }

    @Override
    public boolean a(View view, Object object) {
        return view == (View)object;
    }

    @Override
    public int b() {
        return _titles.size();
    }

    @Override
    public CharSequence c(int position) {
        String title = _titles.get(position).getTitle();
        return translate(title);
    }

    private String translate(String str) {
        return Translator.INSTANCE.translate(str);
    }
}
