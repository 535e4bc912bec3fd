package org.renvaren.app.android.scripture.fragments;

// Callbacks of the scripture fragments to their host activity
public class FragmentListeners {
    public interface OnLayoutListener {
        void onLayoutChanged();
    }

    public interface OnPageLoadedListener {
        void onPageLoaded();
    }
}
